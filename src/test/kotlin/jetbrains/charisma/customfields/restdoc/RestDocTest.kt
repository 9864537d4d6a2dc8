/*
 * Checks the /api/doc listing against thirteen doc containers built in the test. Every listed
 * entity and resource is fetched and its descriptions and samples are checked. The samples seen
 * while walking the docs must add up to the sample counts in the listing.
 */
package jetbrains.charisma.customfields.restdoc

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.TestProgram
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Jackson reads untyped JSON into plain maps and lists, so the casts below are unchecked.
 */
@Suppress("UNCHECKED_CAST")
class RestDocTest {
    /**
     * Asserts 200, with the path as the message, then reads the body into maps, lists, strings and
     * numbers.
     */
    private fun get(path: String): Any? = TestProgram.http("GET", path).let {
        assertEquals(200, it.status, path)
        ObjectMapper().readValue(it.body, Any::class.java)
    }

    // V1-V13: each container's entities and resources come out of /api/doc with their texts and samples
    @Test
    fun `every container is documented with its entities, resources and samples`() {
        val containers = listOf(CustomFieldRestDoc(), ProjectFieldRestDoc(), FieldDefaultsRestDoc(), IssueFieldRestDoc(),
            BundleRestDoc(), EnumBundleRestDoc(), StateBundleRestDoc(), VersionBundleRestDoc(), BuildBundleRestDoc(),
            OwnedBundleRestDoc(), UserBundleRestDoc(), FieldTypeRestDoc(), FilterFieldRestDoc())
        // Keyed by the container's simple class name, which the listing reports as `container`.
        val listed = (get("/api/doc") as List<Map<String, Any?>>).associateBy { it["container"] }
        // Set equality: the listing may have no container missing and none extra.
        assertEquals(containers.map { it.javaClass.simpleName }.toSet(), listed.keys)
        var samples = 0
        for (c in containers) {
            val l = listed.getValue(c.javaClass.simpleName)
            // List equality, so the order of entities and resources counts too.
            assertEquals(c.entities.map { it.type.simpleName }, l["entities"])
            assertEquals(c.resources.map { it.name }, l["resources"])
            for (name in l["entities"] as List<String> + l["resources"] as List<String>) {
                val doc = get("/api/doc/$name") as Map<String, Any?>
                if (doc["kind"] == "entity") assertFalse((doc["description"] as String?).isNullOrBlank(), name)
                // A resource's own methods, plus those of every sub-resource hung on an entity's
                // properties.
                val resources = listOf(doc).filter { it["kind"] == "resource" } +
                    (doc["properties"] as List<Map<String, Any?>>? ?: emptyList()).mapNotNull { it["subResource"] as Map<String, Any?>? }
                for (method in resources.flatMap { it["methods"] as List<Map<String, Any?>> }) {
                    assertFalse((method["description"] as String?).isNullOrBlank(), "$name ${method["method"]}")
                    for (s in method["samples"] as List<Map<String, Any?>>) {
                        samples++
                        assertTrue((s["uri"] as String).contains("/api/"), "$name ${method["method"]}")
                        // a body the sample declares (most are read from sample files) is there
                        for (body in listOf("requestBody", "responseBody")) assertTrue(s[body]?.let { (it as String).isNotBlank() } ?: true, "$name ${method["method"]} $body")
                    }
                }
            }
        }
        // Each sample seen while walking the docs is counted once per doc, and the total must
        // match the listing's counts.
        assertEquals(listed.values.sumOf { (it["samples"] as List<*>).size }, samples)
        // An unknown name answers 404.
        assertEquals(404, TestProgram.http("GET", "/api/doc/NoSuchEntity").status)
    }
}
