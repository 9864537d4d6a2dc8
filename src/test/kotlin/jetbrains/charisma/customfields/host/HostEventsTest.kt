/*
 * Calls administrative and export endpoints over HTTP against the running program and checks their
 * effect in the store. Each test builds its data in a MemStore transaction, calls the endpoint as
 * root through http or as the plain user through asPlain, and reads the result in a new
 * transaction. Status codes cover success, refusal to a non-administrator (403), bad input (400)
 * and a missing target (404). Where a call is repeated after success, the test expects the second
 * call to fail.
 */
package jetbrains.charisma.customfields.host

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.TestProgram.http
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.predefined.getIssuePriority
import jetbrains.charisma.customfields.predefined.getIssueType
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.watchfolder.XdSavedQuery
import jetbrains.charisma.customfields.simple.common.getIntegerFieldType
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.util.Locale

/** The host's events, raised over HTTP as an administrator (or a plain user, "hostEvents"/"pw") raises them. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HostEventsTest {
    /**
     * This login belongs to the plain user, who is created once before the tests.
     */
    private val plain = "hostEvents"

    @BeforeAll
    fun startProgram() {
        TestProgram.server
        // The plain user must exist before any asPlain call, so it is created here once the server
        // is up.
        MemStore.transactional { user(plain) }
    }

    private fun root() = XdUser.findUser(XdUser.ROOT_LOGIN)!!
    /**
     * Finds or creates the user, using the login as the display name, and writes "pw" straight
     * into the entity's password property; that is the password asPlain sends.
     */
    private fun user(login: String) = XdUser.findOrCreate(login, login).also { PrimitiveAssociationSemantics.set(it.entity, "password", "pw") }
    /**
     * Same as the newProject fixture, but it looks up root through this class's helper.
     */
    private fun project(shortName: String) = XdProject.new { name = shortName; this.shortName = shortName; leader = root() }
    private fun asPlain(method: String, path: String, body: String? = null) = http(method, path, body, login = plain, password = "pw")

    @Test
    fun `an export writes the issues of the named project with the field columns the user may read`() {
        MemStore.transactional {
            val p = project("EXPO")
            val size = getIntegerFieldType().findOrCreatePrototype("Export size")
            getIntegerFieldType().getProjectCustomField(p, size)
            val secret = getStringFieldType().findOrCreatePrototype("Export secret")
            getStringFieldType().getProjectCustomField(p, secret).isPrivate = true
            // With numberInProject 1 the issue's id is EXPO-1, the value expected in the Issue
            // column.
            val issue = XdIssue.new { project = p; reporter = root(); updatedBy = root(); numberInProject = 1 }
            size.setValue(issue, 7)
            secret.setValue(issue, "hush")
        }
        // The Accept header asks for the export as CSV.
        val all = http("GET", "/api/issues/export?query=EXPO", accept = "text/csv")
        assertEquals(200, all.status, all.body)
        // Splits every line on each comma and pairs the header row with the first data row only,
        // giving a map from column name to value.
        fun columns(csv: String) = csv.trim().lines().map { it.split(",") }.let { (head, row) -> head.zip(row).toMap() }
        assertEquals(listOf("EXPO-1", "7", "hush"), columns(all.body).let { listOf(it["Issue"], it["Export size"], it["Export secret"]) })
        val mine = columns(http("GET", "/api/issues/export?query=EXPO", login = plain, password = "pw", accept = "text/csv").body)
        assertEquals(listOf("EXPO-1", "7"), listOf(mine["Issue"], mine["Export size"]))
        // The private field is missing from the plain user's columns altogether, not just blank.
        assertFalse("Export secret" in mine)
        // Counts data rows as lines minus the header; each + in the query string stands for a
        // space, so the filter reads "EXPO Export size: 7".
        fun rows(query: String) = http("GET", "/api/issues/export?query=$query", accept = "text/csv").body.trim().lines().size - 1
        // Only size 7 matches the single issue, so the counts are 1 and 0.
        assertEquals(listOf(1, 0), listOf(rows("EXPO+Export+size:+7"), rows("EXPO+Export+size:+8")))
    }

    @Test
    fun `a cloned project gets the source's fields, but not a taken short name, an unknown project or a plain user`() {
        MemStore.transactional {
            val p = project("CLSRC")
            val kind = singleEnumFieldType.findOrCreatePrototype("Clone kind")
            (singleEnumFieldType.getProjectCustomField(p, kind) as XdBundleProjectCustomField).also {
                it.bundle = XdEnumFieldsBundle.new { name = "Clone kinds" }
                // Setting canBeEmpty to false on the source is expected to carry over to the
                // clone.
                it.canBeEmpty = false
            }
        }
        val body = """{"name": "Clone target", "shortName": "CLDST"}"""
        // The plain user is refused with 403 and no project is created, so the same body then
        // succeeds as root.
        assertEquals(403, asPlain("POST", "/api/admin/projects/CLSRC/clone", body).status)
        assertEquals(200, http("POST", "/api/admin/projects/CLSRC/clone", body).status)
        MemStore.transactional {
            fun fields(shortName: String) = XdProject.query(XdProject::shortName eq shortName).first().fields.toList()
            // The fields are compared by prototype names as sets, since the clone's project fields
            // are separate entities.
            assertEquals(fields("CLSRC").map { it.prototype.name }.toSet(), fields("CLDST").map { it.prototype.name }.toSet())
            assertFalse(fields("CLDST").single { it.prototype.name == "Clone kind" }.canBeEmpty)
        }
        // A second clone with the now-taken short name CLDST gives 400, and an unknown source
        // project gives 404.
        assertEquals(400, http("POST", "/api/admin/projects/CLSRC/clone", body).status)
        assertEquals(404, http("POST", "/api/admin/projects/NOSUCH/clone", body).status)
    }

    @Test
    fun `a merged user's owned values pass to the user merged into, and the user is gone, but no one merges into oneself`() {
        val (value, issue) = MemStore.transactional {
            user("mergeInto")
            val from = user("mergeFrom")
            // The owned value and an issue reported by mergeFrom are the records the merge is
            // expected to pass on to mergeInto.
            XdOwnedFieldBundle.new { name = "Merge subsystems" }.createElement("Merge UI").also { it.owner = from } to
                XdIssue.new { project = project("MERGE"); reporter = from; updatedBy = from }
        }
        // Merging a user into itself is refused with 400.
        assertEquals(400, http("POST", "/api/admin/users/mergeFrom/merge", """{"login": "mergeFrom"}""").status)
        assertEquals(403, asPlain("POST", "/api/admin/users/mergeFrom/merge", """{"login": "mergeInto"}""").status)
        // The path names the user being merged away, and the body names the user who remains.
        assertEquals(200, http("POST", "/api/admin/users/mergeFrom/merge", """{"login": "mergeInto"}""").status)
        MemStore.transactional {
            assertEquals("mergeInto", value.owner?.login)
            assertEquals("mergeInto", issue.reporter.login)
            assertNull(XdUser.findUser("mergeFrom"))
        }
        // After the merge mergeFrom no longer exists, so repeating the call gives 404.
        assertEquals(404, http("POST", "/api/admin/users/mergeFrom/merge", """{"login": "mergeInto"}""").status)
    }

    @Test
    fun `a removed group leaves the user bundles and the fields it could see`() {
        val (bundle, field, id) = MemStore.transactional {
            val group = XdUserGroup.new { name = "RemovalGroup" }
            val bundle = XdUsersBundle.new { name = "Removal bundle" }.also { it.groups.add(group) }
            val prototype = getStringFieldType().findOrCreatePrototype("Removal note")
            // The group's xdId is kept for the DELETE path, and the group is later looked up by
            // name to check that it is gone.
            Triple(bundle, getStringFieldType().getProjectCustomField(project("GRPRM"), prototype).also { it.visibleTo = group }, group.xdId)
        }
        // The delete answers 204; the bundle is expected to lose the group, and the field's
        // visibleTo becomes null.
        assertEquals(204, http("DELETE", "/api/admin/groups/$id").status)
        MemStore.transactional {
            assertEquals(0, bundle.groups.size())
            assertNull((field as XdProjectCustomField).visibleTo)
            assertNull(XdUserGroup.find("RemovalGroup"))
        }
        // A second delete with the same id gives 404.
        assertEquals(404, http("DELETE", "/api/admin/groups/$id").status)
    }

    @Test
    fun `members that leave a group stay in its user bundles where they are default users`() {
        val bundle = MemStore.transactional {
            val group = XdUserGroup.new { name = "MembersGroup" }
            listOf("memberA", "memberB", "memberC").forEach { group.users.add(user(it)) }
            val bundle = XdUsersBundle.new { name = "Members bundle" }.also { it.groups.add(group) }
            val prototype = singleUserFieldType.findOrCreatePrototype("Members reviewer")
            (singleUserFieldType.getProjectCustomField(project("MEMB"), prototype) as XdUserProjectCustomField).bundle = bundle
            bundle
        }
        // memberB becomes a default user of the project field that uses the bundle, before the
        // group's members change.
        MemStore.transactional { XdUserProjectCustomField.query(XdUserProjectCustomField::bundle eq bundle).first().defaultUsers.add(XdUser.findUser("memberB")!!) }
        // Posting ["memberA"] leaves memberA as the group's only member, so memberB and memberC
        // both leave it.
        assertEquals(200, http("POST", "/api/admin/groups/MembersGroup/users", """["memberA"]""").status)
        MemStore.transactional {
            // individuals holds only memberB, kept as a default user, while users also counts
            // memberA through the group; memberC is in neither.
            assertEquals(listOf("memberB"), bundle.individuals.toList().map { it.login })
            assertEquals(setOf("memberA", "memberB"), bundle.users.toList().map { it.login }.toSet())
        }
        // A list naming an unknown login is refused with 400.
        assertEquals(400, http("POST", "/api/admin/groups/MembersGroup/users", """["nobody"]""").status)
    }

    @Test
    fun `a change of the server's locale runs the translators and translates saved searches, refused to a plain user or without a locale`() {
        // The refusals are checked first: a plain user gets 403, and a body with no locale gets
        // 400.
        assertEquals(403, asPlain("PUT", "/api/admin/locale", """{"locale": "de"}""").status)
        assertEquals(400, http("PUT", "/api/admin/locale", "{}").status)
        val search = "Priority: Major, Minor State: -Open"
        // The saved query names fields and values in English, so that its translation can be seen.
        val saved = MemStore.transactional { XdSavedQuery.new { name = "Locale search"; query = search; owner = userProfileService.getSearchRequest(root()) } }
        try {
            assertEquals(200, http("PUT", "/api/admin/locale", """{"locale": "de"}""").status)
            MemStore.transactional {
                assertEquals(Locale.GERMAN, XdApplicationMetaData.locale)
                assertEquals("Type", getIssueType().prototype.localizedName)
                assertEquals("Priorität", getIssuePriority().prototype.localizedName)
                // After switching to de, the Type name stays null-free and unchanged, Priority is
                // translated, and in the saved query only the Priority key and its first value
                // change, while Minor and the State part stay as written.
                assertEquals("Priorität: Schwer, Minor State: -Open", saved.query)
            }
        } finally {
            // Restoring en in finally keeps the shared program in English for the other tests,
            // even if the German checks fail.
            assertEquals(200, http("PUT", "/api/admin/locale", """{"locale": "en"}""").status)
        }
        MemStore.transactional {
            // Back in English, the localized name is null again and the saved query returns to its
            // original text.
            assertNull(getIssueType().prototype.localizedName)
            assertEquals(search, saved.query)
        }
    }

    @Test
    fun `usage statistics give the average number of fields per project, to administrators only`() {
        MemStore.transactional { getStringFieldType().getProjectCustomField(project("STATS"), getStringFieldType().findOrCreatePrototype("Stats note")) }
        val answer = http("GET", "/api/admin/statistics")
        assertEquals(200, answer.status)
        // The expected average uses integer division over the whole shared store, read after the
        // STATS field is added; for example, 45 fields in 10 projects gives 4.
        val average = MemStore.transactional { XdProjectCustomField.all().size() / XdProject.all().size() }
        // The body is searched for the key and number as raw JSON text, with no space after the
        // colon.
        assertTrue(answer.body.contains("\"ytsa-averageProjectFields\":$average"), answer.body)
        assertEquals(403, asPlain("GET", "/api/admin/statistics").status)
    }
}
