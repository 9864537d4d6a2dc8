/*
 * Drives the server-rendered HTML editors and dialogs under /ui with GET pages and form-encoded
 * POST events, then reads what was stored inside MemStore.transactional. Every test works on issue
 * UI-1 and first adds to its project a field of the type under test through field; page and post
 * then reach that field by name. Events are named widget:event or methodCall_x. post fails the
 * test on any status but 200, so requests expected to be refused go through TestProgram.http
 * directly. Entities are passed to the UI by their store id, and values read back are reduced to
 * their underlying entity before comparing.
 */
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
    /**
     * Without PER_CLASS, JUnit makes a new instance for each test. The lookup lets each instance
     * reuse UI-1 once it exists, so all tests share one issue and one UI project.
     */
    private val issue: XdIssue = TestProgram.server.let { MemStore.transactional {
        val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
        // A new issue gets number 1 in a new project with short name UI, which the /ui/issue/UI-1
        // paths below address.
        XdIssue.all().toList().firstOrNull { it.key == "UI-1" } ?: XdIssue.new {
            project = XdProject.new { name = "Ui"; shortName = "UI"; leader = root }
            reporter = root; updatedBy = root; numberInProject = 1
        }
    } }

    /** A field of [typeName] named [name] in the issue's project, set up by [init]. */
    private fun field(typeName: String, name: String, init: (XdProjectCustomField, XdCustomFieldPrototype) -> Unit = { _, _ -> }) =
        MemStore.transactional {
            // Types are matched by name, such as "integer", "enum[1]" or "user[*]"; first throws
            // if none matches.
            val type = customFieldTypesManager.types.first { (it as CustomFieldType<*, *>).name == typeName }
            val prototype = type.findOrCreatePrototype(name)
            // init runs in the same transaction that creates the field, so it can bind a bundle or
            // set a first value. The prototype is returned for reading values later.
            type.getProjectCustomField(issue.project, prototype).also { init(it, prototype) }
            prototype
        }

    /**
     * Reads the current value in a transaction of its own, so it sees what the last request
     * stored.
     */
    private fun value(prototype: XdCustomFieldPrototype) = MemStore.transactional { prototype.getValue(issue) }

    /**
     * Spaces in the name become %20; any status other than 200 fails the test, with the body as
     * message.
     */
    private fun page(name: String) = TestProgram.http("GET", "/ui/issue/UI-1/field/${name.replace(" ", "%20")}", accept = "text/html")
        .also { assertEquals(200, it.status, it.body) }.body

    /**
     * Each pair is URL-encoded and joined with &; repeated keys are allowed, which multi uses to
     * send two ids under one name.
     */
    private fun post(path: String, vararg form: Pair<String, String>) = TestProgram.http("POST", path.replace(" ", "%20"),
        form.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") },
        contentType = "application/x-www-form-urlencoded", accept = "text/html").also { assertEquals(200, it.status, it.body) }.body

    /**
     * The store id as text, the form that selectors and dialogs take in their inputs and query
     * strings.
     */
    private fun id(e: XdEntity) = e.entity.id.toString()

    @Test
    fun `the integer editor shows the value, sets a typed one and clears it`() {
        // Starts at 5, which the page must show either inside an element or at the end of a line.
        val size = field("integer", "UiSize") { _, p -> p.setValue(issue, 5) }
        assertTrue(page("UiSize").contains(">5<") || page("UiSize").contains("5\n"))
        val path = "/ui/issue/UI-1/field/UiSize"
        // createeditor opens the inline editor, and submit then sends the typed intValue.
        post(path, "event" to "integerContentInlineEditor:createeditor")
        post(path, "event" to "integerContentInlineEditor:submit", "intValue" to "7")
        assertEquals(7, value(size))
        // a plain user outside the group that may update the field is refused
        val f = MemStore.transactional {
            // uiplain gets a password so it can log in over HTTP; it is set through the primitive
            // association directly.
            com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics.set(XdUser.findOrCreate("uiplain", "Plain").entity, "password", "x")
            // Only a new group, which uiplain is not in, may update this field.
            XdProjectCustomField.all().toList().single { it.prototype == size }.also { it.updatableBy = jetbrains.youtrack.core.persistent.user.XdUserGroup.new { name = "UiEditors" } }
        }
        val plain = TestProgram.http("POST", path, "event=clearValue:click", login = "uiplain", password = "x", contentType = "application/x-www-form-urlencoded", accept = "text/html")
        // The refused clear answers 404, and the value is still 7.
        assertEquals(404, plain.status)
        assertEquals(7, value(size))
        // Lifting the restriction lets root clear the value with the same event.
        MemStore.transactional { f.updatableBy = null }
        post(path, "event" to "clearValue:click")
        assertEquals(null, value(size))
    }

    @Test
    fun `the build dialog creates the build on save, and the build selector sets the value chosen`() {
        val bundle = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle.new { name = "UiBuilds" } }
        val dialog = "/ui/dialog/EditBuildDialog?bundle=" + id(bundle)
        // The dialog form must contain a buildName input.
        assertTrue(TestProgram.http("GET", dialog, accept = "text/html").body.contains("buildName"))
        post(dialog, "event" to "saveBuild:click", "buildName" to "1.0.7")
        // single() requires exactly one build named 1.0.7 after the save.
        val build = MemStore.transactional { bundle.children.toList().single { it.name == "1.0.7" } }
        // A single-build field bound to the bundle the dialog just added to.
        val fixed = field("build[1]", "UiFixed") { f, _ -> (f as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = bundle }
        post("/ui/issue/UI-1/field/UiFixed", "event" to "valueSelector:change", "valueSelector" to id(build))
        // The value may come back as a wrapper or as a raw entity, so both are reduced to the
        // entity before comparing.
        assertEquals(build.entity, (value(fixed) as? XdEntity)?.entity ?: value(fixed))
        assertTrue(page("UiFixed").contains("1.0.7"))
        // the selector's next page starts where the skip says: of 201 builds, one is left after the first 200
        MemStore.transactional { (0 until 200).forEach { bundle.createElement("1.1.$it") } }
        // With 201 builds, a Load at skip 200 must return only the last one.
        val next = post("/ui/issue/UI-1/field/UiFixed", "event" to "valueSelector:Load", "skip" to "200")
        // split gives one more piece than there are "text:" entries in the var a array, hence the
        // minus one: 201 - 200 leaves 1 entry.
        assertEquals(1, next.substringAfter("var a = [").substringBefore("];").split("text:").size - 1, next)
    }

    @Test
    fun `the enum selector shows the value, lists the bundle's values and sets the one chosen`() {
        val bundle = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle.new { name = "UiMoods" } }
        // Each value is created in its own transaction.
        val (calm, glad) = listOf("Calm", "Glad").map { n -> MemStore.transactional { bundle.createElement(n) } }
        val mood = field("enum[1]", "UiMood") { f, p ->
            (f as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = bundle
            p.setValue(issue, calm)
        }
        assertTrue(page("UiMood").contains("Calm"))
        // Load returns the bundle's values, including Glad, which is not set yet.
        assertTrue(post("/ui/issue/UI-1/field/UiMood", "event" to "valueSelector:Load").contains("Glad"))
        post("/ui/issue/UI-1/field/UiMood", "event" to "valueSelector:change", "valueSelector" to id(glad))
        assertEquals(glad.entity, (value(mood) as? XdEntity)?.entity ?: value(mood))
    }

    /** The multi selector [widget] of [type] field [name] shows [one] and sets [one] and [two] on [event]. */
    private fun multi(type: String, name: String, widget: String, one: XdEntity, two: XdEntity, shown: String, event: String = "change", init: (XdProjectCustomField) -> Unit = {}) {
        // Starts with only one set; the post then sends both ids under the widget's name, and the
        // stored value must be exactly the two.
        val f = field(type, name) { f, p -> init(f); p.setValue(issue, listOf(one)) }
        assertTrue(page(name).contains(shown))
        post("/ui/issue/UI-1/field/$name", "event" to "$widget:$event", widget to id(one), widget to id(two))
        // The value is read as a collection, and comparing sets ignores order.
        assertEquals(setOf(one.entity, two.entity), (value(f) as Iterable<*>).map { (it as? XdEntity)?.entity ?: it }.toSet())
    }

    /** The single selector of [type] field [name] shows [one] and sets [two]. */
    private fun single(type: String, name: String, one: XdEntity, two: XdEntity, shown: String) {
        val f = field(type, name) { _, p -> p.setValue(issue, one) }
        assertTrue(page(name).contains(shown))
        // The new single value is sent as the id of two under the singleSelector input.
        post("/ui/issue/UI-1/field/$name", "event" to "singleSelector:change", "singleSelector" to id(two))
        assertEquals(two.entity, (value(f) as? XdEntity)?.entity ?: value(f))
    }

    @Test
    fun `the multi selectors of enum values and builds show the values and set the ones chosen`() {
        val tags = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle.new { name = "UiTags" } }
        val (red, blue) = listOf("Red", "Blue").map { n -> MemStore.transactional { tags.createElement(n) } }
        // The enum multi selector is driven by change; the build one below uses Load as its event.
        multi("enum[*]", "UiTags", "valueSelector", red, blue, "Red") { (it as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = tags }
        val builds = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle.new { name = "UiBuilt" } }
        val (b1, b2) = listOf("2.1", "2.2").map { n -> MemStore.transactional { builds.createElement(n) } }
        multi("build[*]", "UiBuilt", "valueSelector", b1, b2, "2.1", "Load") { (it as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = builds }
    }

    @Test
    fun `the user and group selectors show the value and set the ones chosen`() {
        val (ann, bob) = listOf("uiann", "uibob").map { n -> MemStore.transactional { XdUser.findOrCreate(n, n.uppercase()) } }
        // The same two users serve the single and the multi user fields, and the pages must show
        // the login.
        single("user[1]", "UiOwner", ann, bob, "uiann")
        multi("user[*]", "UiOwners", "multiSelector", ann, bob, "uiann")
        val (devs, qa) = listOf("UiDevs", "UiQa").map { n -> MemStore.transactional { jetbrains.youtrack.core.persistent.user.XdUserGroup.new { name = n } } }
        // Groups follow the same pattern, with the group name shown on the page.
        single("group[1]", "UiTeam", devs, qa, "UiDevs")
        multi("group[*]", "UiTeams", "multiSelector", devs, qa, "UiDevs")
    }

    @Test
    fun `the string, text and float editors show the value and set a typed one, the float one clears it`() {
        val text = field("string", "UiNote") { _, p -> p.setValue(issue, "old note") }
        assertTrue(page("UiNote").contains("old note"))
        post("/ui/issue/UI-1/field/UiNote", "event" to "textContentInlineEditor:createeditor")
        // The typed text is sent as textValue after the editor is opened.
        post("/ui/issue/UI-1/field/UiNote", "event" to "textContentInlineEditor:submit", "textValue" to "new note")
        assertEquals("new note", value(text))
        val weight = field("float", "UiWeight") { _, p -> p.setValue(issue, 2.5f) }
        assertTrue(page("UiWeight").contains("2.5"))
        post("/ui/issue/UI-1/field/UiWeight", "event" to "floatContentInlineEditor:createeditor")
        post("/ui/issue/UI-1/field/UiWeight", "event" to "floatContentInlineEditor:submit", "floatValue" to "3.25")
        // The expected 3.25f is a Float, so the stored value must also be a Float for equals to
        // hold.
        assertEquals(3.25f, value(weight))
        // The float editor clears through the same clearValue event as the integer one.
        post("/ui/issue/UI-1/field/UiWeight", "event" to "clearValue:click")
        assertEquals(null, value(weight))
    }

    @Test
    fun `the date editor sets the chosen day and clears it, the date-and-time editor parses the typed text`() {
        // Values are Long multiples of 86_400_000; the page is checked only for the clear control.
        val due = field("date", "UiDue") { _, p -> p.setValue(issue, 86_400_000L * 20_000) }
        assertTrue(page("UiDue").contains("clearValue"))
        // The chooser sends the next multiple as text.
        post("/ui/issue/UI-1/field/UiDue", "event" to "dateChooser:DateSelected", "value" to (86_400_000L * 20_001).toString())
        // Integer division recovers the multiplier: 20_001 * 86_400_000 / 86_400_000 = 20_001. Any
        // stored value from that multiple up to the next would also pass.
        assertEquals(20_001L, (value(due) as Long) / 86_400_000L)
        post("/ui/issue/UI-1/field/UiDue", "event" to "clearValue:click")
        assertEquals(null, value(due))
        val at = field("date and time", "UiAt") { _, p -> p.setValue(issue, 86_400_000L * 20_000) }
        // The expected text comes from DateTimeFieldWrapper for the same issue and field, so the
        // test does not fix a format.
        val shown = MemStore.transactional {
            val f = XdProjectCustomField.all().toList().single { it.project == issue.project && it.prototype.name == "UiAt" }
            jetbrains.charisma.customfields.simple.date.DateTimeFieldWrapper(issue.entity, f.entity, f.prototype.type).presentation
        }
        assertTrue(page("UiAt").contains(shown))
        // The value is cleared first, so only the submit can set it back.
        MemStore.transactional { at.setValue(issue, null) }
        // The submitted text must parse back to exactly the original Long.
        post("/ui/issue/UI-1/field/UiAt", "event" to "methodCall_submit", "value" to shown)
        assertEquals(86_400_000L * 20_000, value(at))
    }

    @Test
    fun `the enum value, state, version and owned value dialogs create the value named, with the style chosen`() {
        val owner = MemStore.transactional { XdUser.findOrCreate("uiowner", "Owner") }
        // Each row gives the dialog, the bundle's entity type, the save button and the name input.
        // Destructuring a List yields Any, hence the cast of nameInput to String where it is used.
        for ((dialog, bundle, save, nameInput) in listOf(
            listOf("EditEnumValueDialog", jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle, "saveValue", "valueName"),
            listOf("EditStateDialog", jetbrains.charisma.customfields.persistence.fields.XdStatesBundle, "saveValue", "valueName"),
            listOf("EditProjectVersionDialog", jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle, "saveVersion", "versionName"),
            listOf("EditOwnedFieldDialog", jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle, "save", "fieldName"))) {
            // Creates a bundle of the row's type generically; the casts assume each type's
            // entities are both XdBundle and XdFieldBundle.
            val b = MemStore.transactional { (bundle as kotlinx.dnq.XdEntityType<*>).new { (this as jetbrains.charisma.customfields.persistence.fields.XdBundle<*>).name = "Ui$dialog" } }
                as jetbrains.charisma.customfields.persistence.fields.XdFieldBundle<*>
            // name=UiNew prefills the dialog, which the GET must show.
            val path = "/ui/dialog/$dialog?bundle=${id(b)}&name=UiNew"
            assertTrue(TestProgram.http("GET", path, accept = "text/html").body.contains("UiNew"), "$dialog")
            // Picks colour index 3 before saving, and the created value must keep it.
            post(path, "event" to "fss.cp.color:select", "index" to "3")
            // Every row posts all the extra inputs (owner, version flags, isResolved), whichever
            // its dialog reads.
            post(path, "event" to "$save:click", nameInput as String to "UiNamed", "owner" to id(owner), "versionReleased" to "false", "versionArchived" to "false", "isResolved" to "false")
            // The save must have created exactly one value in the bundle.
            val made = MemStore.transactional { b.children.toList().single() }
            assertEquals("UiNamed" to 3, MemStore.transactional { made.name to made.colorIndex }, "$dialog")
            // an empty description is shown, and so saved again, as empty
            assertTrue("no description" !in TestProgram.http("GET", "/ui/dialog/$dialog?bundle=${id(b)}&value=${id(made)}", accept = "text/html").body, "$dialog")
        }
    }

    @Test
    fun `a check of the module that refuses a save shows its message, and nothing is stored`() {
        val bundle = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle.new { name = "UiChecked" } }
        val dialog = "/ui/dialog/EditBuildDialog?bundle=" + id(bundle)
        // The dialog is loaded before the post, as in the other dialog tests.
        TestProgram.http("GET", dialog, accept = "text/html")
        val refused = TestProgram.http("POST", dialog, "event=saveBuild:click&buildName=", contentType = "application/x-www-form-urlencoded", accept = "text/html")
        assertEquals(400, refused.status)
        // The apostrophe arrives HTML-escaped as &#39;.
        assertTrue(refused.body.contains("The name can&#39;t be empty"), refused.body)
        // The refused save leaves the bundle with no builds.
        assertEquals(0, MemStore.transactional { bundle.children.toList().size })
    }

    @Test
    fun `a new name in a bundle field's editor opens the value dialog filled in, and saving it stores and sets the value`() {
        // Runs the same steps for an enum field and a build field, each with its own name input
        // and save button.
        for ((type, input, save) in listOf(Triple("enum[1]", "valueName", "saveValue"), Triple("build[1]", "buildName", "saveBuild"))) {
            val bundle = MemStore.transactional { if (type == "enum[1]") jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle.new { name = "UiKinds" }
                else jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle.new { name = "UiNewBuilds" } }
            val kind = field(type, "UiKind$input") { f, _ -> (f as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = bundle }
            val path = "/ui/issue/UI-1/field/UiKind$input"
            page("UiKind$input")
            // showDlg with a name answers with the dialog, whose dlg.-prefixed input must carry
            // UiFresh as its value.
            assertTrue(post(path, "event" to "methodCall_showDlg", "__param__valueName" to "UiFresh").contains(Regex("id=\"dlg.$input\"[^>]*value=\"UiFresh\"")), type)
            // Opening the dialog alone stores nothing.
            assertEquals(0, MemStore.transactional { bundle.children.toList().size })
            // Saving the dialog both creates the value and sets it on the field, as the next lines
            // check.
            post(path, "event" to "dlg.$save:click", "dlg.$input" to "UiFresh")
            val made = MemStore.transactional { bundle.children.toList().single() }
            assertEquals("UiFresh" to made.entity, MemStore.transactional { made.name } to (value(kind) as XdEntity).entity)
        }
    }

    @Test
    fun `a plain user may not add values to a bundle through the value dialog or an editor`() {
        val bundle = MemStore.transactional { jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle.new { name = "UiLocked" } }
        field("enum[1]", "UiLock") { f, _ -> (f as jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField).bundle = bundle }
        // uiplain may already exist from the integer test; findOrCreate reuses it, and the
        // password is set again.
        MemStore.transactional { com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics.set(XdUser.findOrCreate("uiplain", "Plain").entity, "password", "x") }
        fun plain(path: String, form: String?) = TestProgram.http(if (form == null) "GET" else "POST", path, form, login = "uiplain", password = "x",
            contentType = "application/x-www-form-urlencoded", accept = "text/html")
        // Posting to the dialog directly gives 403.
        assertEquals(403, plain("/ui/dialog/EditEnumValueDialog?bundle=${id(bundle)}&name=UiSneaky", "event=saveValue:click&valueName=UiSneaky").status)
        // The plain user's page contains no dlg. markup.
        assertTrue("dlg." !in plain("/ui/issue/UI-1/field/UiLock", null).body)
        // The statuses of these two posts are not checked; the test only requires that nothing is
        // stored afterwards.
        plain("/ui/issue/UI-1/field/UiLock", "event=methodCall_showDlg&__param__valueName=UiSneaky")
        plain("/ui/issue/UI-1/field/UiLock", "event=dlg.saveValue:click&dlg.valueName=UiSneaky")
        // Neither the dialog nor the editor added UiSneaky, so the bundle is still empty.
        assertEquals(0, MemStore.transactional { bundle.children.toList().size })
    }
}
