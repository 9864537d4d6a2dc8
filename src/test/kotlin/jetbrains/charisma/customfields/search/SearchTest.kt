/*
 * Checks issue search over GET /api/issues, command and search suggestions, and the rules for
 * field names, all against SRCH data set once for the class. Expected issue lists follow from the
 * values given in the fixture's initialiser, the fixture's released and archived versions, and the
 * writes that some tests make directly in the store. Because the fixture is shared, a change such
 * as a field rename is still in place for the tests that run after it.
 */
package jetbrains.charisma.customfields.search

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.newField
import jetbrains.charisma.customfields.root
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.customfields.IssueAssigneeService
import jetbrains.youtrack.api.customfields.NameValidationService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Search by field over GET /api/issues?query= and suggestions, against the started program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SearchTest {
    /**
     * After these commands, issue 1 has size M, points 5, Assignee root and Fix versions SRCH-1.0;
     * issue 2 has size L, points 9 and SRCH-0.9; issue 3 has only State Fixed.
     */
    private val f = SearchFixture("SRCH").apply {
        set("SRCH size M", "1"); set("SRCH size L", "2")
        set("SRCH points 5", "1"); set("SRCH points 9", "2")
        set("Assignee root", "1")
        set("Fix versions SRCH-1.0", "1"); set("Fix versions SRCH-0.9", "2")
        set("State Fixed", "3")
    }

    @Test
    fun `a field value finds the issues that have it, a negated value the others, pairs are anded`() {
        // With one value, only issue 1 has M.
        assertEquals(listOf(1), f.find("SRCH size: M"))
        // A comma lists alternatives, so M, L finds 1 and 2.
        assertEquals(listOf(1, 2), f.find("SRCH size: M, L"))
        // A minus excludes M, leaving 2 and 3 even though issue 3 has no size at all.
        assertEquals(listOf(2, 3), f.find("SRCH size: -M"))
        // Two field pairs must both hold: size M or L and points 9 leaves only issue 2.
        assertEquals(listOf(2), f.find("SRCH size: M, L SRCH points: 9"))
    }

    @Test
    fun `the issue's own user fields take me and users from the trees the module adds to them`() {
        // root is reporter and updater of all three fixture issues, so "me" and "root" both find 1
        // to 3.
        assertEquals(listOf(1, 2, 3), f.find("reported by: me"))
        assertEquals(listOf(1, 2, 3), f.find("updated by: root"))
        // The description is written straight into the store to add an @root mention, which only
        // issue 3 then has.
        MemStore.transactional { XdIssue.all().asSequence().first { it.key == "SRCH-3" }.description = "ask @root" }
        assertEquals(listOf(3), f.find("mentions: root"))
    }

    @Test
    fun `a field is found by its aliases`() {
        // "fix for" and "assigned to" name Fix versions and Assignee, and each finds issue 1 from
        // the values set in the initialiser.
        assertEquals(listOf(1), f.find("fix for: SRCH-1.0"))
        assertEquals(listOf(1), f.find("assigned to: me"))
    }

    @Test
    fun `values merged into a field's bundle are named by the field in queries and commands`() {
        // A second fixture with its own key, so its size bundle is "SRMG sizes" and none of the
        // SRCH data changes.
        val m = SearchFixture("SRMG")
        val bundles = "/api/admin/customFieldSettings/bundles"
        // The source bundle holds Low and M; M is already in the target. fields=id asks for the id
        // only.
        val source = m.body(TestProgram.http("POST", "$bundles/enum?fields=id", """{"name":"SRMG low","values":[{"name":"Low"},{"name":"M"}]}"""))["id"]
        // The target bundle's id is found by name among all enum bundles.
        val target = ObjectMapper().readTree(TestProgram.http("GET", "$bundles/enum?fields=id,name").body).first { it["name"].asText() == "SRMG sizes" }["id"].asText()
        assertEquals(200, TestProgram.http("POST", "$bundles/merge", """{"source":{"id":"$source"},"target":{"id":"$target"}}""").status)
        // After the merge, Low is in the size field's bundle, so both the command and the search
        // accept it.
        m.set("SRMG size Low", "1")
        assertEquals(listOf(1), m.find("SRMG size: Low"))
    }

    @Test
    fun `a renamed field is found under its new name only`() {
        // Only the prototype is renamed; the empty-value text set by the fixture keeps the old
        // name, which is why the braces still say No SRCH note.
        MemStore.transactional { XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq "SRCH note").first().name = "SRCH remark" }
        // The new name parses and gives 200, while the old name is unknown and gives 400.
        assertEquals(200, f.search("SRCH remark: {No SRCH note}").status)
        assertEquals(400, f.search("SRCH note: {No SRCH note}").status)
    }

    @Test
    fun `a single group field finds the issues that have the group`() {
        MemStore.transactional {
            // root joins a new group so the group can be a value, and a single-group field is
            // added to SRCH in the same transaction.
            XdUserGroup.new { name = "srchdevs" }.users.add(root)
            newField(XdProject.all().asSequence().first { it.shortName == "SRCH" }, singleGroupFieldType, "SRCH team")
        }
        f.set("SRCH team srchdevs", "2")
        assertEquals(listOf(2), f.find("SRCH team: srchdevs"))
    }

    @Test
    fun `command suggestions are the values the command takes`() {
        val states = f.assist("/api/commands/assist", "State ")
        // State suggestions list real states such as Fixed, but not Resolved or Unresolved, which
        // search does accept (see the group values test).
        assertTrue("Fixed" in states && "Resolved" !in states && "Unresolved" !in states, states.toString())
        // guest is not offered as an assignee; the fixture added only root to that bundle.
        assertTrue("guest" !in f.assist("/api/commands/assist", "Assignee "))
        // star takes a user, so root is offered.
        assertTrue("root" in f.assist("/api/commands/assist", "star "))
    }

    @Test
    fun `a bare value searches every field of its type`() = assertEquals(listOf(2), f.find("L"))

    @Test
    fun `group values Resolved, Unresolved, released and archived`() {
        // Resolved matches issue 3, whose State is Fixed, and Unresolved matches the other two.
        // released and archived match SRCH-1.0 on issue 1 and SRCH-0.9 on issue 2, as flagged by
        // the fixture.
        assertEquals(listOf(3), f.find("State: Resolved"))
        assertEquals(listOf(1, 2), f.find("Unresolved"))
        assertEquals(listOf(1), f.find("Fix versions: released"))
        assertEquals(listOf(2), f.find("Fix versions: archived"))
    }

    @Test
    fun `the empty value and me`() {
        // Issue 3 has no size, so the braced empty text finds it. Unassigned finds the two issues
        // without an assignee, and me finds issue 1, assigned to root.
        assertEquals(listOf(3), f.find("SRCH size: {No SRCH size}"))
        assertEquals(listOf(2, 3), f.find("Assignee: Unassigned"))
        assertEquals(listOf(1), f.find("Assignee: me"))
    }

    @Test
    fun `numbers, ranges, open ranges, quoted strings and dates`() {
        // Issue 3 gets the weight, date and text searched for below; each set must return 200.
        f.set("SRCH weight 1.5", "3"); f.set("SRCH due 2024-01-15", "3"); f.set("SRCH remark \"two words\"", "3")
        // Points 5 and 9 both lie in 4 .. 10, while * .. 6 keeps only 5.
        assertEquals(listOf(1, 2), f.find("SRCH points: 4 .. 10"))
        assertEquals(listOf(1), f.find("SRCH points: * .. 6"))
        // Enum ranges follow the bundle's order S, M, L: M .. * gives M and L, and * .. M gives
        // only M among the values in use.
        assertEquals(listOf(1, 2), f.find("SRCH size: M .. *"))
        assertEquals(listOf(1), f.find("SRCH size: * .. M"))
        assertEquals(listOf(3), f.find("SRCH weight: 1.5"))
        assertEquals(listOf(3), f.find("SRCH remark: \"two words\""))
        assertEquals(listOf(3), f.find("SRCH due: 2024-01-15"))
        // An open-ended date range starting on 2024-01-01 still includes the 2024-01-15 set above.
        assertEquals(listOf(3), f.find("SRCH due: 2024-01-01 .. *"))
    }

    @Test
    fun `sort by a field follows the bundle's order or the numbers`() {
        // Descending by size puts L (issue 2) before M (issue 1). points: * keeps only issues with
        // points, and 9 comes before 5.
        assertEquals(listOf(2, 1), f.find("SRCH size: M, L sort by: {SRCH size} desc"))
        assertEquals(listOf(2, 1), f.find("SRCH points: * sort by: {SRCH points} desc"))
    }

    @Test
    fun `used values of a field and completions of field names and values`() {
        // Only the S/M/L candidates are kept. The points range before it selects issues 1 and 2,
        // whose sizes M and L are offered, while S is not.
        assertEquals(setOf("M", "L"), f.assist("/api/search/assist", "SRCH points: 5 .. 9 SRCH size: ").filter { it in listOf("S", "M", "L") }.toSet())
        // A partial field name completes to the full name followed by a colon.
        assertTrue(f.assist("/api/search/assist", "SRCH si").contains("SRCH size:"))
        // "Fix" completes to exactly the two State values that match it.
        assertEquals(setOf("Fixed", "Won't fix"), f.assist("/api/search/assist", "State: Fix").toSet())
        // The command assist for a versions prefix lists the fixture's versions.
        assertTrue(f.assist("/api/commands/assist", "Fix versions SRCH-").containsAll(listOf("SRCH-1.0", "SRCH-2.0")))
    }

    @Test
    fun `an unknown field or value, or a value of another type, is refused`() {
        // Each query is refused with 400: an unknown field, a value not in the bundle, and a word
        // for an integer field.
        assertEquals(400, f.search("SRCH nothing: M").status)
        assertEquals(400, f.search("SRCH size: XL").status)
        assertEquals(400, f.search("SRCH points: many").status)
    }

    @Test
    fun `a field name must be unique, not a predefined field's name, and without colons, and commands name a field by its first alias`() {
        // checkName runs in a transaction on a fresh prototype. A taken name, a predefined field's
        // name or a colon must each throw ConstraintsValidationException.
        val names = ServiceLocator.getBean("nameValidationService") as NameValidationService
        listOf("SRCH size", "reported by", "SRCH: x").forEach { name ->
            assertThrows(ConstraintsValidationException::class.java, { MemStore.transactional { names.checkName(XdCustomFieldPrototype.new(name, singleEnumFieldType).entity) } }, name)
        }
        // A name with surrounding spaces passes, and reading it in a fresh transaction shows it
        // stored trimmed.
        val fine = MemStore.transactional { XdCustomFieldPrototype.new(" SRCH fine ", singleEnumFieldType).also { names.checkName(it.entity) } }
        MemStore.transactional { assertEquals("SRCH fine", fine.name) }
        val assignee = ServiceLocator.getBean("issueAssigneeService") as IssueAssigneeService
        MemStore.transactional {
            // getFirstAlias ends in a space: "assigned to " for the assignee field, and the new
            // field's own name for SRCH fine.
            assertEquals("assigned to ", assignee.getFirstAlias(getIssueAssignee().prototype.entity).toString())
            assertEquals("SRCH fine ", assignee.getFirstAlias(fine.entity).toString())
        }
    }
}
