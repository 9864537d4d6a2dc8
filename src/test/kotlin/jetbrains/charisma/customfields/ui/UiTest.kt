package jetbrains.charisma.customfields.ui

import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.URLEncoder

/** The editors and dialogs of the HTML UI, through the start's /ui pages. */
class UiTest {
    private val issue: XdIssue = TestProgram.server.let { MemStore.transactional {
        val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
        XdIssue.all().toList().firstOrNull { it.key == "UI-1" } ?: XdIssue.new {
            project = XdProject.new { name = "Ui"; shortName = "UI"; leader = root }
            reporter = root; updatedBy = root; numberInProject = 1
        }
    } }

    /** A field of [typeName] named [name] in the issue's project, set up by [init]. */
    private fun field(typeName: String, name: String, init: (XdProjectCustomField, XdCustomFieldPrototype) -> Unit = { _, _ -> }) =
        MemStore.transactional {
            val type = customFieldTypesManager.types.first { (it as CustomFieldType<*, *>).name == typeName }
            val prototype = type.findOrCreatePrototype(name)
            type.getProjectCustomField(issue.project, prototype).also { init(it, prototype) }
            prototype
        }

    private fun value(prototype: XdCustomFieldPrototype) = MemStore.transactional { prototype.getValue(issue) }

    private fun page(name: String) = TestProgram.http("GET", "/ui/issue/UI-1/field/${name.replace(" ", "%20")}", accept = "text/html")
        .also { assertEquals(200, it.status, it.body) }.body

    private fun post(path: String, vararg form: Pair<String, String>) = TestProgram.http("POST", path.replace(" ", "%20"),
        form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") },
        contentType = "application/x-www-form-urlencoded", accept = "text/html").also { assertEquals(200, it.status, it.body) }.body

    private fun id(e: XdEntity) = e.entity.id.toString()

    @Test
    fun `the integer editor shows the value, sets a typed one and clears it`() {
        val size = field("integer", "UiSize") { _, p -> p.setValue(issue, 5) }
        assertTrue(page("UiSize").contains(">5<") || page("UiSize").contains("5\n"))
        val path = "/ui/issue/UI-1/field/UiSize"
        post(path, "event" to "integerContentInlineEditor:createeditor")
        post(path, "event" to "integerContentInlineEditor:submit", "intValue" to "7")
        assertEquals(7, value(size))
        post(path, "event" to "clearValue:click")
        assertEquals(null, value(size))
    }

    @Test
    fun `the build dialog creates the build on save, and the build selector sets the value chosen`() {
        val bundle = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle.new { name = "UiBuilds" } }
        val dialog = "/ui/dialog/EditBuildDialog?bundle=" + id(bundle)
        assertTrue(TestProgram.http("GET", dialog, accept = "text/html").body.contains("buildName"))
        post(dialog, "event" to "saveBuild:click", "buildName" to "1.0.7")
        val build = MemStore.transactional { bundle.children.toList().single { it.name == "1.0.7" } }
        val fixed = field("build[1]", "UiFixed") { f, _ -> (f as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = bundle }
        post("/ui/issue/UI-1/field/UiFixed", "event" to "valueSelector:change", "valueSelector" to id(build))
        assertEquals(build.entity, (value(fixed) as? XdEntity)?.entity ?: value(fixed))
        assertTrue(page("UiFixed").contains("1.0.7"))
    }

    @Test
    fun `the enum selector shows the value, lists the bundle's values and sets the one chosen`() {
        val bundle = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle.new { name = "UiMoods" } }
        val (calm, glad) = listOf("Calm", "Glad").map { n -> MemStore.transactional { bundle.createElement(n) } }
        val mood = field("enum[1]", "UiMood") { f, p ->
            (f as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = bundle
            p.setValue(issue, calm)
        }
        assertTrue(page("UiMood").contains("Calm"))
        assertTrue(post("/ui/issue/UI-1/field/UiMood", "event" to "valueSelector:Load").contains("Glad"))
        post("/ui/issue/UI-1/field/UiMood", "event" to "valueSelector:change", "valueSelector" to id(glad))
        assertEquals(glad.entity, (value(mood) as? XdEntity)?.entity ?: value(mood))
    }
}
