/*
 * Sends commands over POST /api/commands through a shared SearchFixture and checks each outcome,
 * either by reading the fields back over search or by looking in the store inside
 * MemStore.transactional. The class uses a per-class lifecycle, so one fixture and one set of CMD
 * issues serve every test, and values set by one test stay for the tests after it.
 */
package jetbrains.charisma.customfields.search

import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Commands that set field values over POST /api/commands, against the started program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CommandsTest {
    /**
     * Built once for the whole class because of PER_CLASS, so the CMD project and its issues
     * CMD-1..3 are shared by all tests here.
     */
    private val f = SearchFixture("CMD")

    /**
     * Finds the issue by its readable key CMD-n; first throws if no issue has that key. It is
     * called only inside MemStore.transactional blocks.
     */
    private fun issue(n: Int) = XdIssue.all().asSequence().first { it.key == "CMD-$n" }

    @Test
    fun `set, add and remove bundle and user values, a bare value sets its field, several issues at once`() {
        // One command sets the field on two issues; set asserts status 200 first, so find must
        // then return both numbers, 1 and 2.
        f.set("CMD size S", "1", "2")
        assertEquals(listOf(1, 2), f.find("CMD size: S"))
        // M is given with no field name and still lands in CMD size, and the same command also
        // sets Assignee.
        f.set("M Assignee root", "1")
        assertEquals("M", f.fields(1)["CMD size"])
        assertEquals("root", f.fields(1)["Assignee"])
        // "fix for" names Fix versions; the answer's value for that field is a list of version
        // names.
        f.set("fix for CMD-2.0", "1")
        assertEquals(listOf("CMD-2.0"), f.fields(1)["Fix versions"])
        // The braced empty value clears Assignee, which is then absent from the fields map and
        // reads as null.
        f.set("Assignee {Unassigned}", "1")
        assertEquals(null, f.fields(1)["Assignee"])
    }

    @Test
    fun `versions are added to and removed from a multi-value field`() {
        // Two add commands in a row keep both versions, in the order the next line checks.
        f.set("add Fix versions CMD-1.0", "3"); f.set("add Fix versions CMD-2.0", "3")
        assertEquals(listOf("CMD-1.0", "CMD-2.0"), f.fields(3)["Fix versions"])
        f.set("remove Fix versions CMD-1.0", "3")
        assertEquals(listOf("CMD-2.0"), f.fields(3)["Fix versions"])
    }

    @Test
    fun `integer, string, date and float values are set`() {
        // Several field/value pairs go in one command, and the quoted string keeps its space. The
        // fields map compares equal to strings, so numbers come back as text there. The date is
        // checked by search instead.
        f.set("CMD points 7 CMD note \"a b\" CMD due 2024-03-01 CMD weight 2.5", "2")
        val fields = f.fields(2)
        assertEquals(listOf("7", "a b", "2.5"), listOf(fields["CMD points"], fields["CMD note"], fields["CMD weight"]))
        assertEquals(listOf(2), f.find("CMD due: 2024-03-01"))
    }

    @Test
    fun `star and unstar an issue for a user`() {
        // A missing star entity gives null, and the == true comparison turns that into false
        // rather than throwing.
        fun starred() = MemStore.transactional { starService.findStar(XdUser.findUser("root")!!)?.issues?.contains(issue(1)) == true }
        f.set("star root", "1")
        assertTrue(starred())
        f.set("unstar root", "1")
        assertEquals(false, starred())
    }

    @Test
    fun `visible to a user restricts the issue`() {
        // After "visible to root", root is among the issue's permitted users, and the same wording
        // finds the issue in search.
        f.set("visible to root", "2")
        MemStore.transactional { assertTrue(issue(2).permittedUser.contains(XdUser.findUser("root")!!)) }
        assertEquals(listOf(2), f.find("visible to: root"))
    }

    @Test
    fun `an unknown bundle value offers the quick fix that adds it, and applying the fix sets the value`() {
        // XL is not in the CMD sizes bundle, so the command is refused with 400 and the body
        // carries quick fixes.
        val refused = f.command("CMD size XL", "1")
        assertEquals(400, refused.status)
        // single() requires exactly one offered fix and fails on none or several.
        val fix = (f.body(refused)["quickFixes"] as List<*>).map { (it as Map<*, *>)["id"] }.single()
        // extra is spliced in before the closing brace by SearchFixture.command, so sending the
        // fix id with the same command adds XL and sets it.
        assertEquals(200, f.command("CMD size XL", "1", extra = ",\"quickFix\":\"$fix\"").status)
        assertEquals("XL", f.fields(1)["CMD size"])
    }

    @Test
    fun `a value only another bundle has offers the quick fix too, with the value in its parameters`() {
        // A second enum bundle holding XXL is created over the admin API, so XXL exists but not in
        // this field's bundle.
        TestProgram.http("POST", "/api/admin/customFieldSettings/bundles/enum", """{"name":"CMD other","values":[{"name":"XXL"}]}""")
        val refused = f.command("CMD size XXL", "1")
        assertEquals(400, refused.status, refused.body)
        // The single quick fix names the missing value as params.valueToAdd.
        assertEquals("XXL", (((f.body(refused)["quickFixes"] as List<*>).single() as Map<*, *>)["params"] as Map<*, *>)["valueToAdd"])
    }

    @Test
    fun `refusals - a guest may not update, a value of another type, an unknown issue`() {
        // login = null gives 403; a word for an integer field gives 400; issue 99, which the
        // fixture never creates, gives 404.
        assertEquals(403, f.command("CMD size L", "3", login = null).status)
        assertEquals(400, f.command("CMD points many", "3").status)
        assertEquals(404, f.command("CMD size L", "99").status)
    }
}
