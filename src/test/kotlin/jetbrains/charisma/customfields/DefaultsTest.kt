/*
 * Checks how default settings pass from a field prototype to the project fields made from it, and
 * from those to issues. Each step runs in its own MemStore transaction, so every check reads what
 * earlier steps committed. The first test sets a prototype's defaults and expects a new project
 * field to copy its bundle, empty rule and empty text, and a new draft to take the default value.
 * The second adds default values and then a non-empty rule to an existing field. The third deletes
 * a field and expects its bundle to be gone.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DefaultsTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    @Test
    fun `a new project field takes the field's defaults, and a new draft the project field's default values`() {
        // The bundle and each of its elements are created in separate transactions, and the bundle
        // is later named by the string "Def sizes" in the defaults map.
        val sizes = MemStore.transactional { XdEnumFieldsBundle.new { name = "Def sizes" } }
        MemStore.transactional { sizes.createElement("S") }
        MemStore.transactional { sizes.createElement("M") }
        val (field, draft) = MemStore.transactional {
            val prototype = singleEnumFieldType.findOrCreatePrototype("Def size")
            // The defaults map refers to the bundle by name, so the value must equal the bundle's
            // name given above; getDefaults is expected to give back the same map.
            singleEnumFieldType.setDefaults(prototype, mapOf("defaultBundle" to "Def sizes"))
            assertEquals(mapOf("defaultBundle" to "Def sizes"), singleEnumFieldType.getDefaults(prototype))
            (prototype.defaults as XdBundleCustomFieldDefaults).apply {
                defaultValues.add(sizes.findElement("M")!!)
                canHaveNullValue = false
                nullValueText = "No size"
            }
            // The project is created after the defaults are set, so the project field made for it
            // can copy them.
            val project = newProject("DEF")
            val field = singleEnumFieldType.getProjectCustomField(project, prototype) as XdBundleProjectCustomField
            assertEquals(sizes, field.bundle)
            assertFalse(field.canBeEmpty)
            assertEquals("No size", field.nullValueText)
            // The draft is created after the field, and the test expects it to hold M, the
            // prototype's default value.
            field to newIssue(project, draft = true)
        }
        // This read runs in a new transaction, so it sees the value committed with the draft.
        MemStore.transactional { assertEquals("M", field.getValueString(draft)) }
    }

    @Test
    fun `new default values fill empty drafts, and a field that may no longer be empty fills reported issues`() {
        val (field, draft, issue) = MemStore.transactional {
            val project = newProject("DEFB")
            // newField also creates the element Bug in the field's bundle; the draft and the
            // reported issue both start with no value.
            Triple(newField(project, singleEnumFieldType, "Defb kind", "Bug") as XdBundleProjectCustomField, newIssue(project, draft = true), newIssue(project))
        }
        MemStore.transactional { assertNull(field.prototype.getValue(draft)) }
        // Adding Bug to the field's default values is expected to fill the empty draft but leave
        // the reported issue empty, as the next check shows.
        MemStore.transactional { field.defaultValues_2.add(field.value("Bug")) }
        MemStore.transactional { assertEquals("Bug", field.getValueString(draft)); assertNull(field.prototype.getValue(issue)) }
        // Forbidding empty values is the step that fills the reported issue with the default Bug.
        MemStore.transactional { field.canBeEmpty = false }
        MemStore.transactional { assertEquals("Bug", field.getValueString(issue)) }
    }

    @Test
    fun `a removed project field takes its unused bundle along`() {
        val (field, bundleName) = MemStore.transactional {
            // The bundle's name is kept as a plain string because the bundle entity itself is
            // expected to be deleted with the field.
            val field = newField(newProject("DEFC"), singleEnumFieldType, "Defc field") as XdBundleProjectCustomField
            field to field.bundle.name
        }
        MemStore.transactional { field.delete() }
        // The query by that name must come back empty once the field is deleted.
        MemStore.transactional { assertTrue(XdFieldBundle.query(XdFieldBundle<*>::name eq bundleName).isEmpty) }
    }
}
