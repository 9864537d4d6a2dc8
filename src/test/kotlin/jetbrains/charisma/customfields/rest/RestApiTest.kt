/*
 * Drives the module's REST API over HTTP through TestProgram.http and checks each answer's status
 * and JSON. Requests go as root unless a test passes another user's credentials. The helpers
 * field, project and attach each POST a body with a fields=id selector and return the new entity's
 * id, so a test chains ids from one request into the next. All tests share one server and store,
 * so each uses names with its own prefix and filters lists by that prefix. Some tests also look
 * into the store directly, through ServiceLocator beans and MemStore.transactional, to check state
 * the answers don't show.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.plugins.IssueResolutionStatusProvider
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.store.MemStore
import kotlinx.dnq.toXd
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The REST API over HTTP: field prototypes, project fields, bundles, elements, suggestions, issue fields, defaults. */
class RestApiTest {
    /**
     * One mapper parses every answer body in the class.
     */
    private val json = ObjectMapper()
    private val cfs = "/api/admin/customFieldSettings"

    /**
     * The expected status defaults to 200, and the answer body is the assertion message, so a
     * failure shows what the server said. An empty body, such as a 204 answer, becomes a NullNode
     * instead of being parsed, so the caller still gets a node.
     */
    private fun call(method: String, path: String, body: String? = null, status: Int = 200, login: String = "root", password: String = "root"): JsonNode {
        val answer = TestProgram.http(method, path, body, login, password)
        assertEquals(status, answer.status, answer.body)
        return if (answer.body.isEmpty()) json.nullNode() else json.readTree(answer.body)
    }

    /**
     * Each element must have a "name" member; if one lacks it, the call to asText fails with a
     * NullPointerException.
     */
    private fun names(node: JsonNode) = node.map { it["name"].asText() }

    /**
     * type is a field type id such as "enum[1]" or "string", and the helper returns the new
     * prototype's id.
     */
    private fun field(name: String, type: String) =
        call("POST", "$cfs/customFields?fields=id,name", """{"name":"$name","fieldType":{"id":"$type"}}""")["id"].asText()

    /**
     * The name and the short name are the same, so tests can look up a project by either.
     */
    private fun project(short: String) = call("POST", "/api/admin/projects?fields=id", """{"name":"$short","shortName":"$short"}""")["id"].asText()

    /**
     * In a raw string a dollar sign cannot be escaped, so ${'$'} writes the literal "$type" key,
     * which names the project field class to create, such as SimpleProjectCustomField.
     */
    private fun attach(project: String, field: String, type: String) =
        call("POST", "/api/admin/projects/$project/customFields?fields=id", """{"${'$'}type":"$type","field":{"id":"$field"}}""")["id"].asText()

    @Test
    fun prototypes() {
        val id = field("RestProto", "enum[1]")
        // Creating a second prototype with the same name is refused with 400, and error_field
        // names the "name" property.
        call("POST", "$cfs/customFields", """{"name":"RestProto","fieldType":{"id":"string"}}""", 400).let { assertEquals("name", it["error_field"].asText()) }
        call("POST", "$cfs/customFields", """{"name":"","fieldType":{"id":"string"}}""", 400)
        // The older /rest endpoint is sent a name of two encoded spaces and answers 409.
        assertEquals(409, TestProgram.http("PUT", "/rest/admin/customfield/field/%20%20?type=string").status)
        call("POST", "/api/admin/users", """{"login":"restuser","password":"pw"}""")
        // A user without admin rights gets 403 for the same create.
        call("POST", "$cfs/customFields", """{"name":"RestProto2","fieldType":{"id":"string"}}""", 403, "restuser", "pw")
        call("GET", "$cfs/customFields/99-12345", status = 404)
        val read = call("GET", "$cfs/customFields/$id?fields=name,fieldType(id),isDisplayedInIssueList,instances(id),usages(id)")
        assertEquals("enum[1]", read["fieldType"]["id"].asText())
        val updated = call("POST", "$cfs/customFields/$id?fields=name,localizedName,isDisplayedInIssueList", """{"name":"RestProtoRenamed","localizedName":"Proto","isDisplayedInIssueList":true}""")
        assertEquals("RestProtoRenamed" to "Proto", updated["name"].asText() to updated["localizedName"].asText())
        // The bulk PUT takes a list of id and ordinal pairs, answers 204, and the following GET
        // reads the ordinal back as 3.
        call("PUT", "$cfs/customFields", """[{"id":"$id","ordinal":3}]""", 204)
        assertEquals(3, call("GET", "$cfs/customFields/$id?fields=ordinal")["ordinal"].asInt())
        assertTrue(call("GET", "$cfs/types?fields=id,canBeConvertedTo(id)").any { it["id"].asText() == "state[1]" })
        // $skip=1 and $top=2 page the colour list, and the assertion expects exactly two items, so
        // at least three colours must exist. The \$ keeps Kotlin from treating $skip as a
        // template.
        assertEquals(2, call("GET", "/api/admin/colors?fields=id,background&\$skip=1&\$top=2").size())
        call("DELETE", "$cfs/customFields/$id", status = 204)
        // After the delete, the same id answers 404.
        call("GET", "$cfs/customFields/$id", status = 404)
    }

    @Test
    fun fieldNamesAreCheckedOnCreate() {
        // A name containing a colon and the name "reported by" are both refused with 400.
        listOf("Rest:bad", "reported by").forEach { call("POST", "$cfs/customFields", """{"name":"$it","fieldType":{"id":"enum[1]"}}""", 400) }
        assertEquals(409, TestProgram.http("PUT", "/rest/admin/customfield/field/RestBad:old?type=string").status)
        // None of the refused names may show up in the field list afterwards.
        assertEquals(listOf<String>(), names(call("GET", "$cfs/customFields?fields=name")).filter { it in listOf("Rest:bad", "reported by", "RestBad:old") })
    }

    @Test
    fun aStateFieldMadeOverRestCountsForTheResolvedStatus() {
        val p = project("RESTRS")
        val stage = field("RestStage", "state[1]")
        // Attaching a state field creates a bundle for it in the project, and its id is read from
        // the answer.
        val bundle = call("POST", "/api/admin/projects/$p/customFields?fields=bundle(id)", """{"${'$'}type":"StateProjectCustomField","field":{"id":"$stage"}}""")["bundle"]["id"].asText()
        call("POST", "$cfs/bundles/state/$bundle/values", """{"name":"Open","isResolved":false}""")
        // State is set to Fixed while RestStage gets the new unresolved value Open.
        val fields = """[{"${'$'}type":"StateIssueCustomField","name":"State","value":{"name":"Fixed"}},
            {"${'$'}type":"StateIssueCustomField","name":"RestStage","value":{"name":"Open"}}]"""
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"r","customFields":$fields}""")["id"].asText()
        // The issue still matches the Unresolved query, so the unresolved RestStage value counts
        // even though State is Fixed.
        assertTrue(call("GET", "/api/issues?query=Unresolved").any { it["id"].asText() == issue })
        val resolution = ServiceLocator.getBean("issueResolutionStatusProviderImpl") as IssueResolutionStatusProvider
        // The REST id is looked up in the store inside a transaction, and the resolution provider
        // must agree with the query.
        assertFalse(MemStore.transactional { resolution.isResolved(XodusDatabase.findEntity(issue)!!) })
    }

    @Test
    fun conversionAndMoveJobs() {
        val id = field("RestConvert", "enum[1]")
        // The converter id comes from the type list: take the enum[1] entry, then its conversion
        // whose target is state[1]. If either is missing, first throws NoSuchElementException.
        val converter = call("GET", "$cfs/types?fields=id,canBeConvertedTo(id,to(id))").first { it["id"].asText() == "enum[1]" }["canBeConvertedTo"]
            .first { it["to"]["id"].asText() == "state[1]" }["id"].asText()
        val job = call("POST", "/api/admin/convertFieldJobs?fields=field(id,fieldType(id))", """{"converter":{"id":"$converter"},"field":{"id":"$id"}}""")
        // The job's answer already shows the field with the new type state[1].
        assertEquals("state[1]", job["field"]["fieldType"]["id"].asText())
        val source = field("RestMoveFrom", "string")
        val target = field("RestMoveTo", "string")
        val p = project("RESTMV")
        val pf = attach(p, source, "SimpleProjectCustomField")
        // The source is the project field's id, while the target is a prototype id.
        call("POST", "/api/admin/moveProjectFieldJobs", """{"sourceField":{"id":"$pf"},"targetField":{"id":"$target"},"projects":[{"id":"$p"}]}""")
        // After the move, only RestMoveTo is left among the project's RestMove fields.
        assertEquals(listOf("RestMoveTo"), call("GET", "/api/admin/projects/$p/customFields?fields=field(name)").map { it["field"]["name"].asText() }.filter { it.startsWith("RestMove") })
    }

    @Test
    fun projectFields() {
        val p = project("RESTPF")
        val f = field("RestPF", "string")
        val pf = attach(p, f, "SimpleProjectCustomField")
        // Each call re-reads the project's fields and keeps those whose names start with RestPF.
        fun fields() = call("GET", "/api/admin/projects/$p/customFields?fields=id,field(name)").filter { it["field"]["name"].asText().startsWith("RestPF") }
        assertEquals(listOf("RestPF"), fields().map { it["field"]["name"].asText() })
        val updated = call("POST", "/api/admin/projects/$p/customFields/$pf?fields=canBeEmpty,emptyFieldText", """{"canBeEmpty":false,"emptyFieldText":"none"}""")
        assertEquals("none", updated["emptyFieldText"].asText())
        val other = field("RestPF2", "integer")
        // A PUT naming another prototype replaces the project field, so the list is read again for
        // the new id.
        call("PUT", "/api/admin/projects/$p/customFields/$pf", """{"${'$'}type":"SimpleProjectCustomField","field":{"id":"$other"}}""")
        val fields = fields()
        assertEquals(listOf("RestPF2"), fields.map { it["field"]["name"].asText() })
        val pf2 = fields[0]["id"].asText()
        // If the answer lacks hasRunningJob, the safe call yields null and the comparison with
        // false fails.
        assertEquals(false, call("GET", "/api/admin/projects/$p/customFields/$pf2?fields=hasRunningJob,plugins")["hasRunningJob"]?.asBoolean())
        call("POST", "/api/admin/users", """{"login":"restpfuser","password":"pw"}""")
        // A user without rights gets 403, and the admin's delete then answers 204.
        call("DELETE", "/api/admin/projects/$p/customFields/$pf2", status = 403, login = "restpfuser", password = "pw")
        call("DELETE", "/api/admin/projects/$p/customFields/$pf2", status = 204)
        assertEquals(0, fields().size)
    }

    @Test
    fun bundlesOfEachKind() {
        // Each pair holds a bundle kind used in the URL and a JSON object of one property that an
        // element of that kind takes.
        for ((kind, value) in listOf("enum" to "{}", "state" to """{"isResolved":true}""", "version" to """{"released":true}""",
            "build" to """{"assembleDate":1000}""", "ownedField" to """{"description":"d"}""")) {
            val base = "$cfs/bundles/$kind"
            // "{}" becomes {"name":"A",} and then {"name":"A"}, while {"isResolved":true} becomes
            // {"name":"A","isResolved":true}.
            val element = value.replace("{", """{"name":"A",""").replace(",}", "}")
            val b = call("POST", "$base?fields=id,values(name)", """{"name":"RestB-$kind","values":[$element]}""")
            val id = b["id"].asText()
            assertEquals(listOf("A"), names(b["values"]), kind)
            call("POST", "$base/$id", """{"name":"RestB2-$kind"}""")
            // Posting values replaces the bundle's list: only B remains, not A and B.
            val values = call("POST", "$base/$id?fields=values(name)", """{"values":[{"name":"B"}]}""")["values"]
            assertEquals(listOf("B"), names(values), kind)
            assertEquals("RestB2-$kind", call("GET", "$base/$id?fields=name,usagesInProjectFields(id),defaultsUsages(id)")["name"].asText())
            assertTrue(names(call("GET", "$base?fields=name")).contains("RestB2-$kind"))
            // The delete is refused with 400 while the bundle still has a value; after its values
            // are emptied, the same delete answers 204.
            call("DELETE", "$base/$id", status = 400)
            call("POST", "$base/$id", """{"values":[]}""")
            call("DELETE", "$base/$id", status = 204)
            call("GET", "$base/$id", status = 404)
        }
        call("POST", "$cfs/bundles/enum", """{"name":""}""", 400)
        val g = call("POST", "/api/admin/groups?fields=id", """{"name":"RestGroup"}""")["id"].asText()
        val u = call("POST", "/api/admin/users?fields=id", """{"login":"restbundleuser"}""")["id"].asText()
        // The group is new and has no members, so the aggregated users are only the one added as
        // an individual.
        val ub = call("POST", "$cfs/bundles/user?fields=id", """{"name":"RestUB","groups":[{"id":"$g"}]}""")["id"].asText()
        call("POST", "$cfs/bundles/user/$ub/individuals", """{"id":"$u"}""")
        assertEquals(listOf("restbundleuser"), call("GET", "$cfs/bundles/user/$ub/aggregatedUsers?fields=login").map { it["login"].asText() })
        call("DELETE", "$cfs/bundles/user/$ub/groups/$g", status = 204)
        assertEquals(0, call("GET", "$cfs/bundles/user/$ub?fields=groups(id)")["groups"].size())
        val s = call("POST", "$cfs/bundles/enum?fields=id", """{"name":"RestMergeA","values":[{"name":"X"}]}""")["id"].asText()
        val t = call("POST", "$cfs/bundles/enum?fields=id", """{"name":"RestMergeB","values":[{"name":"Y"}]}""")["id"].asText()
        // After merging source into target, the target holds both X and Y; a set is compared, so
        // their order is not checked.
        call("POST", "$cfs/bundles/merge", """{"source":{"${'$'}type":"EnumBundle","id":"$s"},"target":{"${'$'}type":"EnumBundle","id":"$t"}}""")
        assertEquals(setOf("X", "Y"), names(call("GET", "$cfs/bundles/enum/$t?fields=values(name)")["values"]).toSet())
    }

    @Test
    fun bundleElements() {
        val b = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestElems","values":[{"name":"E1"},{"name":"E2"},{"name":"E3"}]}""")
        val id = b["id"].asText()
        // The element ids are destructured in the order the values were sent.
        val (e1, e2, e3) = b["values"].map { it["id"].asText() }
        assertEquals("E1x", call("POST", "$cfs/bundles/enum/$id/values/$e1?fields=name", """{"name":"E1x","description":"d"}""")["name"].asText())
        call("GET", "$cfs/bundles/enum/$id/values/$e1?fields=usages(id)")
        call("POST", "$cfs/bundles/enum/$id/values/$e1", """{"color":{"id":"4"}}""")
        call("POST", "$cfs/bundles/enum/$id/values", """{"name":"E4","color":{"id":"5"}}""")
        // The replacer answers 202, and the status is checked directly on the raw answer.
        assertEquals(202, TestProgram.http("POST", "/api/admin/bundleElementReplacer", """{"oldElement":{"id":"$e2"},"newElement":{"id":"$e1"}}""").status)
        call("DELETE", "$cfs/bundles/enum/$id/values/$e3", status = 204)
        val values = call("GET", "$cfs/bundles/enum/$id?fields=values(name,color(id))")["values"]
        // E2 no longer shows after being replaced by E1, and E3 is deleted, so only the renamed
        // E1x and the new E4 remain, in that order.
        assertEquals(listOf("E1x", "E4"), names(values))
        assertEquals(listOf("4", "5"), values.map { it["color"]["id"].asText() })
    }

    @Test
    fun suggestions() {
        val p = project("RESTSG")
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"s"}""")["id"].asText()
        // For the prefix "roo" and this issue, the mention suggestions hold only root.
        val users = call("POST", "/api/mention?query=roo&fields=users(login)", """{"issues":[{"id":"$issue"}]}""")["users"]
        assertEquals(listOf("root"), users.map { it["login"].asText() })
        // The older reply endpoint must answer 200 and name root somewhere in its body.
        val replies = TestProgram.http("GET", "/rest/comment/reply/suggest?issueIds=$issue&prefix=roo")
        assertTrue(replies.status == 200 && replies.body.contains("root"), replies.body)
    }

    @Test
    fun issueFieldsOfEachType() {
        val p = project("RESTIF")
        val bundle = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestIFB","values":[{"name":"Hi"}]}""")
        val enumF = field("RestIFEnum", "enum[1]")
        // The enum field is attached with the bundle given explicitly.
        call("POST", "/api/admin/projects/$p/customFields", """{"${'$'}type":"EnumProjectCustomField","field":{"id":"$enumF"},"bundle":{"id":"${bundle["id"].asText()}"}}""")
        attach(p, field("RestIFStr", "string"), "SimpleProjectCustomField")
        attach(p, field("RestIFInt", "integer"), "SimpleProjectCustomField")
        attach(p, field("RestIFDate", "date"), "SimpleProjectCustomField")
        attach(p, field("RestIFGroup", "group[*]"), "GroupProjectCustomField")
        call("POST", "/api/admin/groups", """{"name":"RestIFGroupG"}""")
        val hi = bundle["values"][0]["id"].asText()
        val root = call("GET", "/api/admin/users?fields=id,login").first { it["login"].asText() == "root" }["id"].asText()
        // The user bundle holds only root, and both user fields below use it.
        val users = call("POST", "$cfs/bundles/user?fields=id", """{"name":"RestIFUB","individuals":[{"id":"$root"}]}""")["id"].asText()
        call("POST", "/api/admin/projects/$p/customFields", """{"${'$'}type":"UserProjectCustomField","field":{"id":"${field("RestIFUser", "user[1]")}"},"bundle":{"id":"$users"}}""")
        call("POST", "/api/admin/projects/$p/customFields", """{"${'$'}type":"UserProjectCustomField","field":{"id":"${field("RestIFUsers", "user[*]")}"},"bundle":{"id":"$users"}}""")
        // Each value's JSON shape follows its $type: an object with an id for enum and user
        // fields, a bare string or number for simple fields, and epoch milliseconds for the date.
        val fields = """[{"${'$'}type":"SingleEnumIssueCustomField","name":"RestIFEnum","value":{"id":"$hi"}},
            {"${'$'}type":"SingleUserIssueCustomField","name":"RestIFUser","value":{"id":"$root"}},
            {"${'$'}type":"SimpleIssueCustomField","name":"RestIFStr","value":"text"},
            {"${'$'}type":"SimpleIssueCustomField","name":"RestIFInt","value":5},
            {"${'$'}type":"DateIssueCustomField","name":"RestIFDate","value":1699920000000}]"""
        // on a server east of UTC+12 too, a date keeps the day sent
        val zone = DateTimeZone.getDefault().also { DateTimeZone.setDefault(DateTimeZone.forID("Pacific/Kiritimati")) }
        // The finally block restores the previous default zone even when the request fails, so
        // later tests do not run in the moved zone.
        val issue = try {
            call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"f","customFields":$fields}""")["id"].asText()
        } finally { DateTimeZone.setDefault(zone) }
        // The fields are keyed by name, and getValue then fails fast on a missing one.
        val read = call("GET", "/api/issues/$issue?fields=customFields(name,value(id,name,login))")["customFields"].associateBy { it["name"].asText() }
        assertEquals(hi, read.getValue("RestIFEnum")["value"]["id"].asText())
        assertEquals("root", read.getValue("RestIFUser")["value"]["login"].asText())
        assertEquals("text", read.getValue("RestIFStr")["value"].asText())
        assertEquals(5, read.getValue("RestIFInt")["value"].asInt())
        // 1699963200000 − 1699920000000 = 43,200,000 ms, which is 12 hours later than the value
        // sent.
        assertEquals(1699963200000L, read.getValue("RestIFDate")["value"].asLong()) // a date is kept at noon UTC
        call("POST", "/api/issues/$issue", """{"customFields":[{"${'$'}type":"SimpleIssueCustomField","name":"RestIFStr","value":"new"},
            {"${'$'}type":"MultiGroupIssueCustomField","name":"RestIFGroup","value":[{"${'$'}type":"UserGroup","name":"RestIFGroupG"}]},
            {"${'$'}type":"MultiUserIssueCustomField","name":"RestIFUsers","value":[{"id":"$root"}]}]}""")
        // An unknown field name, a plain string for an enum, and a missing $type are each refused
        // with 400.
        call("POST", "/api/issues/$issue", """{"customFields":[{"${'$'}type":"SimpleIssueCustomField","name":"NoSuchField","value":"x"}]}""", 400)
        call("POST", "/api/issues/$issue", """{"customFields":[{"${'$'}type":"SimpleIssueCustomField","name":"RestIFEnum","value":"x"}]}""", 400)
        call("POST", "/api/issues/$issue", """{"customFields":[{"name":"RestIFEnum","value":{"name":"Hi"}}]}""", 400)
        // With the right $type, an enum value given by name alone is accepted.
        call("POST", "/api/issues/$issue", """{"customFields":[{"${'$'}type":"SingleEnumIssueCustomField","name":"RestIFEnum","value":{"name":"Hi"}}]}""")
        val after = call("GET", "/api/issues/$issue/customFields?fields=name,value(name,login)").associateBy { it["name"].asText() }
        assertEquals("Hi", after.getValue("RestIFEnum")["value"]["name"].asText())
        assertEquals("new", after.getValue("RestIFStr")["value"].asText())
        assertEquals("RestIFGroupG", after.getValue("RestIFGroup")["value"][0]["name"].asText())
        assertEquals("root", after.getValue("RestIFUsers")["value"][0]["login"].asText())
    }

    /** The values of a bundle's answer (their [key]), by their ordinals. */
    private fun ordered(values: JsonNode, key: String = "name") = values.sortedBy { it["ordinal"].asInt() }.map { it[key].asText() }

    @Test
    fun sortRule() {
        val b = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestSort","values":[{"name":"b"},{"name":"C"},{"name":"a"}]}""")
        val id = b["id"].asText()
        // An element id given as the sorting property answers 404.
        call("POST", "$cfs/bundles/enum/$id", """{"sorting":{"property":{"id":"${b["values"][0]["id"].asText()}"}}}""", 404)
        // Ignoring case, ascending order would be a, b, C, so descending gives C, b, a. The
        // ordinals are rewritten, so ordered() sees that order.
        val sorted = call("POST", "$cfs/bundles/enum/$id?fields=sorting(property(id)),values(name,ordinal)", """{"sorting":{"desc":true,"property":{"id":"NAME_IGNORE_CASE"}}}""")
        assertEquals("NAME_IGNORE_CASE", sorted["sorting"]["property"]["id"].asText())
        assertEquals(listOf("C", "b", "a"), ordered(sorted["values"]))
    }

    @Test
    fun manualOrder() {
        val b = call("POST", "$cfs/bundles/enum?fields=id", """{"name":"RestOrder","values":[{"name":"o1"},{"name":"o2"},{"name":"o3"}]}""")["id"].asText()
        // Reads the element ids in ordinal order.
        fun order() = ordered(call("GET", "$cfs/bundles/enum/$b?fields=values(id,ordinal)")["values"], "id")
        val (first, second, last) = order()
        // The moved element is placed after the leading one: o1, o2, o3 becomes o2, o3, o1.
        call("POST", "$cfs/bundles/enum/$b/elementsOrder", """{"moved":{"id":"$first"},"leading":{"id":"$last"}}""")
        assertEquals(listOf(second, last, first), order())
        // With no leading element, the moved element goes back to the front.
        call("POST", "$cfs/bundles/enum/$b", """{"elementsOrder":{"moved":{"id":"$first"}}}""") // in the bundle's body
        assertEquals(listOf(first, second, last), order())
    }

    @Test
    fun removedValue() {
        val f = field("RestRemoved", "enum[1]")
        val b = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestRemB","values":[{"name":"Gone"},{"name":"Kept"}]}""")
        val gone = b["values"][0]["id"].asText()
        // Gone is set as the prototype's default value before the project field exists.
        call("POST", "$cfs/customFields/$f/fieldDefaults", """{"bundle":{"id":"${b["id"].asText()}"},"defaultValues":[{"id":"$gone"}]}""")
        val p = project("RESTRM")
        // Attaching the field afterwards gives the project field that default, and the new issue
        // below is created without values.
        val pf = attach(p, f, "EnumProjectCustomField")
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"r"}""")["id"].asText()
        call("DELETE", "$cfs/bundles/enum/${b["id"].asText()}/values/$gone", status = 204)
        // the value leaves its bundle (it is not deleted), and the handlers clear it from the issue and the defaults
        MemStore.transactional { assertEquals(null, XodusDatabase.findEntity(gone)!!.toXd<XdField>().bundle) }
        // The issue's RestRemoved value comes back as JSON null.
        assertTrue(call("GET", "/api/issues/$issue?fields=customFields(name,value(name))")["customFields"].first { it["name"].asText() == "RestRemoved" }["value"].isNull)
        assertEquals(0, call("GET", "/api/admin/projects/$p/customFields/$pf?fields=defaultValues(id)")["defaultValues"].size())
        assertEquals(0, call("GET", "$cfs/customFields/$f/fieldDefaults?fields=defaultValues(id)")["defaultValues"].size())
    }

    @Test
    fun fieldDefaults() {
        val f = field("RestDefaults", "enum[1]")
        val b = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestDefB","values":[{"name":"D"}]}""")
        val d = b["values"][0]["id"].asText()
        // canBeEmpty false is stored together with the bundle and the default value.
        call("POST", "$cfs/customFields/$f/fieldDefaults", """{"bundle":{"id":"${b["id"].asText()}"},"defaultValues":[{"id":"$d"}],"canBeEmpty":false}""")
        // Setting fieldDefaults through the prototype's own body is refused with 400.
        call("POST", "$cfs/customFields/$f", """{"fieldDefaults":{"bundle":{"id":"${b["id"].asText()}"}}}""", 400)
        val defaults = call("GET", "$cfs/customFields/$f/fieldDefaults?fields=bundle(name),defaultValues(name),canBeEmpty")
        assertEquals("RestDefB", defaults["bundle"]["name"].asText())
        assertEquals(listOf("D"), names(defaults["defaultValues"]))
        val p = project("RESTDF")
        attach(p, f, "EnumProjectCustomField")
        // The issue is sent no value, so D comes from the defaults taken when the field was
        // attached.
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"d"}""")["id"].asText()
        val read = call("GET", "/api/issues/$issue?fields=customFields(name,value(name))")["customFields"].first { it["name"].asText() == "RestDefaults" }
        assertEquals("D", read["value"]["name"].asText())
    }

    @Test
    fun fieldsAUserMayNotReadAreLeftOut() {
        val p = project("RESTSEC")
        val private = attach(p, field("RestSecPrivate", "string"), "SimpleProjectCustomField")
        val group = call("POST", "/api/admin/groups?fields=id", """{"name":"RestSecG"}""")["id"].asText()
        // The first field is made non-public, and the second is visible only to a new, still empty
        // group.
        call("POST", "/api/admin/projects/$p/customFields/$private", """{"isPublic":false}""")
        call("POST", "/api/admin/projects/$p/customFields?fields=id", """{"${'$'}type":"SimpleProjectCustomField","field":{"id":"${field("RestSecTeam", "string")}"},"visibleTo":{"id":"$group"}}""")
        call("POST", "/api/admin/users", """{"login":"restsec","password":"pw"}""")
        val fields = """[{"${'$'}type":"SimpleIssueCustomField","name":"RestSecPrivate","value":"p"},{"${'$'}type":"SimpleIssueCustomField","name":"RestSecTeam","value":"t"}]"""
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"s","customFields":$fields}""")["id"].asText()
        fun seen(login: String, password: String) = names(call("GET", "/api/issues/$issue?fields=customFields(name)", login = login, password = password)["customFields"])
            .filter { it.startsWith("RestSec") }.toSet()
        assertEquals(emptySet<String>(), seen("restsec", "pw"))
        assertEquals(emptyList<String>(), names(call("GET", "/api/issues/$issue/customFields?fields=name", login = "restsec", password = "pw")).filter { it.startsWith("RestSec") })
        // Root sees the non-public field but not the group-only one, since root is not in
        // RestSecG.
        assertEquals(setOf("RestSecPrivate"), seen("root", "root"))
        call("POST", "/api/admin/groups/$group/users", """["restsec"]""")
        // Once restsec joins the group, it sees the team field but still not the non-public one.
        assertEquals(setOf("RestSecTeam"), seen("restsec", "pw"))
    }

    @Test
    fun oneValueOfAnIssueField() {
        val p = project("RESTVAL")
        val bundle = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestValB","values":[{"name":"V1"},{"name":"V2"}]}""")
        val (v1, v2) = bundle["values"].map { it["id"].asText() }
        val single = call("POST", "/api/admin/projects/$p/customFields?fields=id", """{"${'$'}type":"EnumProjectCustomField","field":{"id":"${field("RestValOne", "enum[1]")}"},"bundle":{"id":"${bundle["id"].asText()}"}}""")["id"].asText()
        val multi = call("POST", "/api/admin/projects/$p/customFields?fields=id", """{"${'$'}type":"EnumProjectCustomField","field":{"id":"${field("RestValMany", "enum[*]")}"},"bundle":{"id":"${bundle["id"].asText()}"}}""")["id"].asText()
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"v"}""")["id"].asText()
        val path = "/api/issues/$issue/customFields"
        // On a single-value field, posting a value sets it, and the GET reads back V2.
        call("POST", "$path/$single/value", """{"id":"$v2"}""")
        assertEquals("V2", call("GET", "$path/$single/value?fields=name")["name"].asText())
        // On a multi-value field, each post adds a value; deleting V1 leaves only V2.
        call("POST", "$path/$multi/value", """{"id":"$v1"}""")
        call("POST", "$path/$multi/value", """{"id":"$v2"}""")
        call("DELETE", "$path/$multi/value/$v1", status = 204)
        assertEquals(listOf("V2"), names(call("GET", "$path/$multi/value?fields=name")))
    }

    @Test
    fun requiredFieldsWhenAnIssueIsReported() {
        val p = project("RESTREQ")
        val f = attach(p, field("RestReq", "string"), "SimpleProjectCustomField")
        call("POST", "/api/admin/projects/$p/customFields/$f", """{"canBeEmpty":false}""")
        // Reporting without the required value is refused with 400, and the error description
        // names the field.
        val refused = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"r"}""", 400)
        assertTrue("RestReq" in refused["error_description"].asText(), refused.toString())
        call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"r","customFields":[{"${'$'}type":"SimpleIssueCustomField","name":"RestReq","value":"x"}]}""")
    }

    @Test
    fun conditions() {
        val p = project("RESTCOND")
        val kinds = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestCondKinds","values":[{"name":"A"},{"name":"B"}]}""")
        val (a, b) = kinds["values"].map { it["id"].asText() }
        val deps = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestCondDeps","values":[{"name":"D"}]}""")
        val d = deps["values"][0]["id"].asText()
        val fields = "/api/admin/projects/$p/customFields"
        val kind = call("POST", "$fields?fields=id", """{"${'$'}type":"EnumProjectCustomField","field":{"id":"${field("RestCondKind", "enum[1]")}"},"bundle":{"id":"${kinds["id"].asText()}"}}""")["id"].asText()
        // The dependent field has D as its default, so a new issue gets it.
        val dep = call("POST", "$fields?fields=id", """{"${'$'}type":"EnumProjectCustomField","field":{"id":"${field("RestCondDep", "enum[1]")}"},"bundle":{"id":"${deps["id"].asText()}"},"defaultValues":[{"id":"$d"}]}""")["id"].asText()
        // Sets one enum value by id and returns the issue's fields from the answer, checking the
        // given status.
        fun set(issue: String, name: String, value: String, status: Int = 200) =
            call("POST", "/api/issues/$issue?fields=customFields(name,value(name))", """{"customFields":[{"${'$'}type":"SingleEnumIssueCustomField","name":"$name","value":{"id":"$value"}}]}""", status)
        // Returns null when the dependent field is absent from the answer or has no value.
        fun depOf(answer: JsonNode) = answer["customFields"].firstOrNull { it["name"].asText() == "RestCondDep" }?.get("value")?.get("name")?.asText()
        // Counts issues with RestCondDep set to D; %20 is the encoded space in the query.
        fun withDep() = call("GET", "/api/issues?query=RestCondDep:%20D").size()
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"c"}""")["id"].asText()
        set(issue, "RestCondKind", a)
        // The dependent field is to show only when RestCondKind is B, and not when the kind is
        // empty.
        val condition = """{"${'$'}type":"FieldBasedCondition","field":{"id":"$kind"},"values":[{"id":"$b"}],"showForNullValue":false}"""
        val saved = call("POST", "$fields/$dep?fields=condition(field(id),values(name),showForNullValue,conditionApplied)", """{"condition":$condition}""")["condition"]
        // A newly saved condition is not applied yet, so conditionApplied is false.
        assertEquals(listOf(kind, "B", "false"), listOf(saved["field"]["id"].asText(), saved["values"][0]["name"].asText(), saved["conditionApplied"].asText()))
        // Making the kind field depend on the dependent field in turn is refused with 400.
        call("POST", "$fields/$kind", """{"condition":{"${'$'}type":"FieldBasedCondition","field":{"id":"$dep"},"values":[{"id":"$d"}]}}""", 400)
        // Before the condition is applied, the issue of kind A still has D.
        assertEquals(1, withDep())
        val applied = call("POST", "$fields/$dep?fields=condition(conditionApplied)", """{"condition":{"${'$'}type":"FieldBasedCondition","conditionApplied":true}}""")
        assertTrue(applied["condition"]["conditionApplied"].asBoolean())
        // Applying the condition clears D from the issue whose kind is A, so the count drops to 0.
        assertEquals(0, withDep())
        set(issue, "RestCondDep", d, 400)
        // Switching the kind to B brings back D, the field's default, in the same answer.
        assertEquals("D", depOf(set(issue, "RestCondKind", b)))
        set(issue, "RestCondKind", a)
        // Switching back to A clears the value again.
        assertEquals(0, withDep())
    }

    @Test
    fun issueMovedToAnotherProject() {
        val (p, q) = project("RESTMVP") to project("RESTMVQ")
        val f = field("RestMv", "enum[1]")
        // Each project gets its own bundle with a value named X, and only the first project's
        // element id is kept.
        val (x, _) = listOf(p, q).map { project ->
            val bundle = call("POST", "$cfs/bundles/enum?fields=id,values(id)", """{"name":"RestMvB$project","values":[{"name":"X"}]}""")
            call("POST", "/api/admin/projects/$project/customFields", """{"${'$'}type":"EnumProjectCustomField","field":{"id":"$f"},"bundle":{"id":"${bundle["id"].asText()}"}}""")
            bundle["values"][0]["id"].asText()
        }
        val issue = call("POST", "/api/issues?fields=id", """{"project":{"id":"$p"},"summary":"m","customFields":[{"${'$'}type":"SingleEnumIssueCustomField","name":"RestMv","value":{"id":"$x"}}]}""")["id"].asText()
        // Posting a new project moves the issue, and the answer gives its project and fields after
        // the move.
        val moved = call("POST", "/api/issues/$issue?fields=project(shortName),customFields(name,value(id,name))", """{"project":{"id":"$q"}}""")
        assertEquals("RESTMVQ", moved["project"]["shortName"].asText())
        val value = moved["customFields"].first { it["name"].asText() == "RestMv" }["value"]
        assertEquals("X", value["name"].asText())
        assertTrue(value["id"].asText() != x) // the value of the same name in the new project's bundle
    }
}
