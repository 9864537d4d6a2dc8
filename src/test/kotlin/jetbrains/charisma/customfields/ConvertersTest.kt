package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.user.multiUserFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldConverters
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.youtrack.core.persistent.user.XdUser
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

    private fun converter(from: XdCustomFieldType<*>, to: XdCustomFieldType<*>) = customFieldConverters.findConverters(from).first { it.to == to }

    @Test
    fun `a type offers converters to the other types of its kind, to and from strings, and between one and many values`() {
        val targets = customFieldConverters.findConverters(singleEnumFieldType).map { it.to.name }
        assertTrue(targets.containsAll(listOf("state[1]", "version[1]", "build[1]", "ownedField[1]", "string", "enum[*]")), targets.toString())
        assertTrue(customFieldConverters.findConverters(getStringFieldType()).any { it.to == multiEnumFieldType })
        assertThrows(IllegalArgumentException::class.java) {
            MemStore.transactional { converter(singleEnumFieldType, singleStateFieldType).convert(getStringFieldType().findOrCreatePrototype("Conv wrong")) }
        }
    }

    @Test
    fun `a string field becomes an enum field whose values are the issues' strings`() {
        val (issue, color) = MemStore.transactional {
            val project = newProject("CONV")
            val color = newField(project, getStringFieldType(), "Conv color")
            val issue = newIssue(project)
            color.setValueString(issue, "red")
            issue to color.prototype
        }
        val enum = MemStore.transactional { converter(getStringFieldType(), singleEnumFieldType).convert(color) }
        MemStore.transactional {
            assertEquals(singleEnumFieldType, enum.type)
            assertEquals("red", (enum.getValue(issue) as XdEnumField).name)
        }
    }

    @Test
    fun `a field changes between one and many values in place, keeping one value when it becomes single`() {
        val (issue, prototype) = MemStore.transactional {
            val project = newProject("CONVB")
            val issue = newIssue(project)
            val watchers = newField(project, multiUserFieldType, "Convb watchers") as XdUserProjectCustomField
            listOf("convb-ann", "convb-bob").map { XdUser.findOrCreate(it, it) }.forEach {
                watchers.bundle.individuals.add(it)
                watchers.prototype.addValue(issue, it)
            }
            issue to watchers.prototype
        }
        MemStore.transactional { converter(multiUserFieldType, singleUserFieldType).convert(prototype) }
        MemStore.transactional {
            assertEquals(singleUserFieldType, prototype.type)
            assertEquals(1, prototype.getValues(issue).count())
        }
        MemStore.transactional { converter(singleUserFieldType, multiUserFieldType).convert(prototype) }
        MemStore.transactional { assertEquals(multiUserFieldType, prototype.type) }
    }
}
