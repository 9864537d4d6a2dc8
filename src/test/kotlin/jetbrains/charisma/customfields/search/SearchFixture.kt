/*
 * Creates, in the in-memory store, a project named by key with three issues and one field of each
 * kind the search and command tests need. It then offers helpers that call the started program
 * over HTTP. Setup runs in a fixed order: TestProgram.server is read first, then one transaction
 * creates the project, bundle, fields and issues, and afterwards each enum value and each version
 * is created in a transaction of its own. The helpers build the POST /api/commands body and read
 * GET /api/issues answers with one Jackson mapper, turning them into issue numbers or a field map.
 * Names carry the key, so fixtures with different keys can coexist, but State, Fix versions and
 * Assignee are looked up by plain name and so are shared.
 */
package jetbrains.charisma.customfields.search

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.simple.common.getDateFieldType
import jetbrains.charisma.customfields.simple.common.getFloatFieldType
import jetbrains.charisma.customfields.simple.common.getIntegerFieldType
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.leader
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import kotlinx.dnq.query.first
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.query
import kotlinx.dnq.query.eq
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import java.net.URLEncoder

/** A project [key] with issues KEY-1..3 and fields: "<key> size" (enum S, M, L), State, Fix versions (released,
 *  archived and plain versions), Assignee (root may be assigned), "<key> points" (integer), "<key> note" (string),
 *  "<key> due" (date), "<key> weight" (float); each custom field's empty value is "No <field>". */
class SearchFixture(val key: String) {
    /**
     * One Jackson mapper writes the request bodies and parses every answer.
     */
    private val mapper = ObjectMapper()

    init {
        // Evaluated only for its side effect; the value is discarded, so whatever reading it does
        // happens before the store is used.
        TestProgram.server
        MemStore.transactional {
            // The root user must already exist, or !! throws.
            val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
            val project = XdProject.new { name = key; shortName = key; leader = root }
            val sizes = XdEnumFieldsBundle.new { name = "$key sizes" }
            // Reuses any prototype already named name, which is how State, Fix versions and
            // Assignee are shared between fixtures, and creates one through type only when none
            // exists. It then takes the project's field and sets "No <name>" as the empty text
            // only if none is set yet.
            fun attach(type: CustomFieldType<*, *>, name: String): XdProjectCustomField {
                // The cast requires an XdCustomFieldType and throws ClassCastException otherwise.
                val prototype = XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq name).firstOrNull()
                    ?: (type as jetbrains.charisma.customfields.plugin.XdCustomFieldType<*>).findOrCreatePrototype(name)
                // prototype.type is used here, not the type passed in, so a reused prototype keeps
                // its own type.
                return prototype.type.getProjectCustomField(project, prototype).also { if (it.nullValueText == null) it.nullValueText = "No $name" }
            }
            (attach(singleEnumFieldType, "$key size") as XdBundleProjectCustomField).bundle = sizes
            // These names resolve to existing prototypes when they exist, so singleEnumFieldType
            // matters only for a name that is missing.
            listOf("State", "Fix versions", "Assignee").forEach { attach(singleEnumFieldType, it) }
            ((attach(singleEnumFieldType, "Assignee") as XdUserProjectCustomField).bundle).individuals.add(root)
            attach(getIntegerFieldType(), "$key points"); attach(getStringFieldType(), "$key note")
            attach(getDateFieldType(), "$key due"); attach(getFloatFieldType(), "$key weight")
            (1..3).forEach { n -> XdIssue.new { this.project = project; reporter = root; updatedBy = root; numberInProject = n; summary = "$key $n" } }
        }
        // values are added one by one, as a user adds them
        listOf("S", "M", "L").forEach { v -> MemStore.transactional { XdEnumFieldsBundle.query(XdEnumFieldsBundle::name eq "$key sizes").first().createElement(v) } }
        // Each version gets its own transaction. The flag decides the version's state: KEY-1.0 is
        // released, KEY-0.9 is archived, and KEY-2.0 matches neither flag, so it is plain.
        listOf("$key-1.0" to "released", "$key-0.9" to "archived", "$key-2.0" to "").forEach { (v, flag) ->
            MemStore.transactional {
                // The prototype and project are looked up again inside each transaction instead of
                // being carried over from the setup block.
                val prototype = XdCustomFieldPrototype.query(XdCustomFieldPrototype::name eq "Fix versions").first()
                val project = XdProject.all().toList().first { it.shortName == key }
                // The casts assume Fix versions is bundle-backed with a versions bundle; otherwise
                // they throw.
                val versions = (project.getProjectCustomField(prototype) as XdBundleProjectCustomField).bundle as XdProjectVersionsBundle
                (versions.createElement(v) as XdProjectVersion).apply { released = flag == "released"; archived = flag == "archived" }
            }
        }
    }

    /**
     * Serialises query and issues, so that set(q, "1", "2") sends issues [{id: KEY-1}, {id:
     * KEY-2}]. dropLast(1) removes the closing brace so that extra, which must start with a comma,
     * can add members before the brace is put back. login is passed on as given, and the tests use
     * null for the guest case.
     */
    fun command(query: String, vararg issues: String, login: String? = "root", extra: String = ""): TestProgram.Answer =
        TestProgram.http("POST", "/api/commands", mapper.writeValueAsString(mapOf("query" to query, "issues" to issues.map { mapOf("id" to "$key-$it") })).dropLast(1) + extra + "}", login)

    /**
     * Fails with the query as message when the status is not 200; the spread passes the issue
     * numbers on unchanged.
     */
    fun set(query: String, vararg issues: String) = assertEquals(200, command(query, *issues).status, query)

    /**
     * The query is URL-encoded so spaces, colons, quotes and braces survive; fields passes an
     * empty query to list issues.
     */
    fun search(query: String): TestProgram.Answer = TestProgram.http("GET", "/api/issues?query=" + URLEncoder.encode(query, "UTF-8"))

    /** The issue numbers of this project that [query] finds, in the order found. */
    fun find(query: String): List<Int> = search(query).let { answer ->
        assertEquals(200, answer.status, answer.body)
        // Keeps only this project's keys and parses what follows the first dash, so KEY-12 becomes
        // 12.
        mapper.readTree(answer.body).map { it["idReadable"].asText() }.filter { it.startsWith("$key-") }.map { it.substringAfter("-").toInt() }
    }

    /**
     * Lists issues with an empty query and picks KEY-n's fields map; first throws if the issue is
     * missing, and a field left out of the map reads as null.
     */
    fun fields(n: Int): Map<*, *> = mapper.readValue(search("").body, List::class.java).map { it as Map<*, *> }
        .first { it["idReadable"] == "$key-$n" }["fields"] as Map<*, *>

    /**
     * Posts the query as JSON to the given assist path and renders each element of the answer list
     * with toString.
     */
    fun assist(path: String, query: String): List<String> =
        mapper.readValue(TestProgram.http("POST", path, mapper.writeValueAsString(mapOf("query" to query))).body, List::class.java).map { it.toString() }

    /**
     * Parses an answer body as a JSON object, for reading error details such as quick fixes.
     */
    fun body(answer: TestProgram.Answer): Map<*, *> = mapper.readValue(answer.body, Map::class.java)
}
