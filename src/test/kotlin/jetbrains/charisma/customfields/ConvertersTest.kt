/*
 * Tests the converters that change a custom field prototype from one type to another. It checks
 * which target types a type offers, that issue values survive string to enum, enum to state, many
 * to one value and back, and every converter from a bundle type. It also checks that field
 * conditions follow the converted field by element name and that the REST job refuses to convert a
 * field that conditions depend on. A converter is found through
 * customFieldConverters.findConverters and picked by its target type; convert takes a prototype
 * and yields the converted one. Most tests set up in one transaction, convert in a second and
 * check in a third.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldConverters
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConvertersTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    /**
     * first throws NoSuchElementException when the source offers no converter to the target; if
     * several do, the first in the list is used.
     */
    private fun converter(from: XdCustomFieldType<*>, to: XdCustomFieldType<*>) = customFieldConverters.findConverters(from).first { it.to == to }

    @Test
    fun `a type offers converters to the other types of its kind, to and from strings, and between one and many values`() {
        // Only the names of the target types are compared, and containsAll lets the list offer
        // more targets than these.
        val targets = customFieldConverters.findConverters(singleEnumFieldType).map { it.to.name }
        assertTrue(targets.containsAll(listOf("state[1]", "version[1]", "build[1]", "ownedField[1]", "string", "enum[*]")), targets.toString())
        assertTrue(customFieldConverters.findConverters(getStringFieldType()).any { it.to == multiEnumFieldType })
        assertThrows(IllegalArgumentException::class.java) {
            // A string prototype handed to the enum-to-state converter is refused with
            // IllegalArgumentException, because its type is not the converter's source type.
            MemStore.transactional { converter(singleEnumFieldType, singleStateFieldType).convert(getStringFieldType().findOrCreatePrototype("Conv wrong")) }
        }
    }

    @Test
    fun `a string field becomes an enum field whose values are the issues' strings`() {
        val (issue, color) = MemStore.transactional {
            val project = newProject("CONV")
            val color = newField(project, getStringFieldType(), "Conv color")
            val issue = newIssue(project)
            // The issue's text "red" is what must turn into an element of the new enum field.
            color.setValueString(issue, "red")
            issue to color.prototype
        }
        // The prototype returned by convert is the one whose type and value are checked next.
        val enum = MemStore.transactional { converter(getStringFieldType(), singleEnumFieldType).convert(color) }
        MemStore.transactional {
            assertEquals(singleEnumFieldType, enum.type)
            // The issue's value is now an XdEnumField whose name is the old string.
            assertEquals("red", (enum.getValue(issue) as XdEnumField).name)
        }
    }

    @Test
    fun `an enum field becomes a state field, and issues keep their values and conditions their field, by name`() {
        val (issue, kind, note) = MemStore.transactional {
            val project = newProject("CONVC")
            // The cast gives access to the bundle, which the second field below reuses.
            val kind = newField(project, singleEnumFieldType, "Convc kind", "Bug", "Task") as XdBundleProjectCustomField
            // a second field on the same bundle keeps the bundle in use when the first field is replaced
            (newField(project, singleEnumFieldType, "Convc other") as XdBundleProjectCustomField).bundle = kind.bundle
            val note = newField(project, getStringFieldType(), "Convc note")
            // Note is shown only for "Bug", which ties its condition to kind's field and bundle
            // element.
            note.condition = XdFieldBasedCondition.new { field = kind; values.add(kind.value("Bug")) }
            Triple(newIssue(project), kind, note)
        }
        // The value is set in a transaction of its own, after the fixture has been committed.
        MemStore.transactional { kind.prototype.setValue(issue, kind.value("Bug")) }
        val state = MemStore.transactional { converter(singleEnumFieldType, singleStateFieldType).convert(kind.prototype) }
        MemStore.transactional {
            // The state element that the issue holds has the same name as the enum element it held
            // before.
            assertEquals("Bug", (state.getValue(issue) as XdState).name)
            val condition = note.condition as XdFieldBasedCondition
            // The condition now points at the field of the converted state prototype.
            assertEquals(state, condition.field.prototype)
            // The condition's value list was remapped to the new element that has the same name,
            // "Bug".
            assertEquals(listOf("Bug"), condition.values.toList().map { it.name })
        }
    }

    @Test
    fun `a field changes between one and many values in place, keeping one value when it becomes single`() {
        val (issue, prototype) = MemStore.transactional {
            val project = newProject("CONVB")
            val issue = newIssue(project)
            val watchers = newField(project, multiUserFieldType, "Convb watchers") as XdUserProjectCustomField
            // Two users are added to the bundle and then to the issue's values, so converting to a
            // single value has to drop one of them.
            listOf("convb-ann", "convb-bob").map { XdUser.findOrCreate(it, it) }.forEach {
                watchers.bundle.individuals.add(it)
                watchers.prototype.addValue(issue, it)
            }
            issue to watchers.prototype
        }
        // The returned prototype is ignored: the same prototype entity is converted in place and
        // checked below.
        MemStore.transactional { converter(multiUserFieldType, singleUserFieldType).convert(prototype) }
        MemStore.transactional {
            assertEquals(singleUserFieldType, prototype.type)
            // Exactly one of the two values remains; which one it is, the test does not check.
            assertEquals(1, prototype.getValues(issue).count())
        }
        MemStore.transactional { converter(singleUserFieldType, multiUserFieldType).convert(prototype) }
        // Converting back to many values changes only the type here; the values are not counted.
        MemStore.transactional { assertEquals(multiUserFieldType, prototype.type) }
    }

    @Test
    fun `every converter from a bundle type keeps the issues' values`() {
        // Types are matched by the part of their name before '[', so both the single-value and the
        // multi-value type of each kind are taken.
        val bundleKinds = listOf("enum", "state", "build", "version", "ownedField")
        // The counter gives every source and converter pair its own project short name and field
        // name, so the runs do not collide.
        var n = 0
        // Every converter of every bundle type gets a fresh project, field and issue that holds
        // the single value "One".
        customFieldTypesManager.fieldTypes.filter { it.name.substringBefore('[') in bundleKinds }.forEach { from ->
            customFieldConverters.findConverters(from).forEach { converter ->
                val (issue, prototype) = MemStore.transactional {
                    val project = newProject("CONVALL${++n}")
                    val field = newField(project, from, "Convall $n", "One")
                    // setValues with a one-element list fills the value for single-value and
                    // multi-value sources alike.
                    newIssue(project).also { field.prototype.setValues(it, listOf(field.value("One"))) } to field.prototype
                }
                val converted = MemStore.transactional { converter.convert(prototype) }
                // Values that are XdField are compared by name and any other value as it is; the
                // converter's name is the failure message, so a failure names the converter that
                // lost the value.
                MemStore.transactional { assertEquals(listOf("One"), converted.getValues(issue).map { (it as? XdField)?.name ?: it }, converter.name) }
            }
        }
    }

    @Test
    fun `a field that other fields' conditions depend on is not converted to many values, 400 over REST`() {
        val (kind, id) = MemStore.transactional {
            val project = newProject("CONVD")
            val kind = newField(project, singleEnumFieldType, "Convd kind", "Bug") as XdBundleProjectCustomField
            newField(project, getStringFieldType(), "Convd note").condition = XdFieldBasedCondition.new { field = kind; values.add(kind.value("Bug")) }
            // The prototype's xdId is what the REST request refers to.
            kind.prototype to kind.prototype.xdId
        }
        // The request asks the admin API to convert kind's prototype with the converter whose id
        // is "enum[1]_enum[*]".
        val answer = TestProgram.http("POST", "/api/admin/convertFieldJobs", """{"converter":{"id":"enum[1]_enum[*]"},"field":{"id":"$id"}}""")
        // The response body is the failure message, so an unexpected status shows what the server
        // answered.
        assertEquals(400, answer.status, answer.body)
        // The refused job leaves the prototype's type unchanged.
        MemStore.transactional { assertEquals(singleEnumFieldType, kind.type) }
    }
}
