/*
 * Builds a small meta-model in memory, writes it to XML with JAXB and reads it back, then checks
 * the copy that was read. The project's bundle field must point at the very bundle and class
 * objects held in the model's top-level lists. The cardinalities, the read-only flag, the
 * primitive type, the link name and the group must also survive the round trip.
 */
package jetbrains.charisma.persistence.customfields.meta

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.StringReader
import java.io.StringWriter
import javax.xml.bind.JAXBContext

class MetaModelTest {
    @Test
    fun `projects with fields and bundles go to XML and back`() {
        val bundle = YBundle("Priorities", "enum").apply { values = listOf("Critical", "Normal") }
        val string = YPrimitiveType(YPrimitiveType.getPrimitiveTypeName("readOnly"))
        val issue = YClazz("Issue").apply {
            setMembers(mutableListOf<YMember>(YField("summary", "WORKFLOW").apply {
                typeRef = YTypeReference(string, YCardinality.CONSTS["_1"])
                isReadOnly = true
            }))
            lock()
        }
        val priority = YBundleCustomField("Priority", "Priority", bundle, "WORKFLOW", "42-1").apply {
            typeRef = YTypeReference(issue, YCardinality._0_N)
        }
        val project = YProject("Demo", listOf(priority), listOf(YLinkType("Depend", "depends on", "is required for", null, null)))
        // The class comes first in the types list, so the field type that is read back is expected
        // at index 0.
        val model = YProjects(listOf(bundle), listOf(issue, string), listOf(project), null, listOf(YGroup("developers")))

        val context = JAXBContext.newInstance(YProjects::class.java)
        val xml = StringWriter().also { context.createMarshaller().marshal(model, it) }.toString()
        val read = context.createUnmarshaller().unmarshal(StringReader(xml)) as YProjects

        val field = read.projects.single().fields.single() as YBundleCustomField
        assertEquals("Demo", read.projects.single().name)
        // This uses assertSame, not assertEquals: after unmarshalling, the field's bundle must be
        // the same object as the model's bundle entry, not a second copy.
        assertSame(read.bundles.single(), field.bundle)
        assertEquals(listOf("Critical", "Normal"), field.bundle.values)
        assertSame(read.types[0], field.type)
        // The 0..N cardinality set on the field reads back as both multiple and nullable, while
        // the summary's _1 constant reads back as neither.
        assertTrue(field.typeRef.cardinality.isMultiple && field.typeRef.cardinality.isNullable)
        val summary = (field.type as YClazz).getMember("summary") as YField
        assertTrue(summary.isReadOnly)
        assertFalse(summary.typeRef.cardinality.isMultiple || summary.typeRef.cardinality.isNullable)
        assertEquals(String::class.java, (summary.type as YPrimitiveType).typeClass)
        assertEquals("depends on", read.projects.single().links.single().outward)
        assertEquals("developers", read.groups.single().name)
    }
}
