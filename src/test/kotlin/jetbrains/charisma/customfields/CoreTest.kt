/*
 * Tests the core model of custom fields in the in-memory store. It covers the prototypes a new
 * store holds, enum bundles (value order, unique names, refused deletion, sorting) and project
 * fields that link a prototype to a project. It also checks that each field type creates a
 * prototype and a project field, that simple values read back, that a date field converts to date
 * and time, and that bundle merges work over REST. The bundle helper commits every value in its
 * own transaction. Later transactions then observe what listeners and constraints did after each
 * commit.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import kotlinx.dnq.XdEntity
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundleSorting
import jetbrains.charisma.customfields.persistence.fields.XdBundleSortingProperty
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.customFieldConverters
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.simple.common.getDateFieldType
import jetbrains.charisma.customfields.simple.common.getDateTimeFieldType
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CoreTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    // values are added one by one, as a user adds them
    private fun bundle(name: String, vararg values: String) = MemStore.transactional { XdEnumFieldsBundle.new { this.name = name } }
        .also { b -> values.forEach { value -> MemStore.transactional { b.createElement(value) } } }

    @Test
    fun `a new store has the supplied fields`() {
        // All prototypes in the store are read, including any that other tests in the same run
        // have created.
        val names = MemStore.transactional { XdCustomFieldPrototype.all().toList().map { it.name } }
        // containsAll checks only that these supplied names are present, in any order and
        // alongside other names.
        assertTrue(names.containsAll(listOf("Type", "Priority", "State", "Subsystem", "Assignee",
            "Fix versions", "Affected versions", "Fixed in build")), names.toString())
    }

    @Test
    fun `a bundle keeps its values in order and unique by name`() {
        // S, M and L are created in that order, one committed transaction each.
        val sizes = bundle("Sizes", "S", "M", "L")
        MemStore.transactional {
            // With no sorting set, sortedElements follows the order of creation.
            assertEquals(listOf("S", "M", "L"), sizes.sortedElements.toList().map { it.name })
            // Ordinals count from 0 in order of creation.
            assertEquals(listOf(0, 1, 2), sizes.sortedElements.toList().map { it.ordinal })
        }
        // A second element named "M" is refused with ConstraintsValidationException when that
        // transaction ends.
        assertThrows(ConstraintsValidationException::class.java) { MemStore.transactional { sizes.createElement("M") } }
        // The refused element left nothing behind, so the count is still 3.
        MemStore.transactional { assertEquals(3, sizes.elementsCount) }
    }

    @Test
    fun `a bundle that has values can't be deleted`() {
        val colors = bundle("Colors", "Red")
        // Deleting a bundle that still has an element is refused when its transaction ends.
        assertThrows(ConstraintsValidationException::class.java) { MemStore.transactional { colors.delete() } }
        // Counting bundles by name shows that the refused delete left "Colors" in place.
        MemStore.transactional { assertEquals(1, XdEnumFieldsBundle.all().toList().count { it.name == "Colors" }) }
    }

    @Test
    fun `a project field links its prototype and project, and an issue value stored through the prototype reads back`() {
        val moods = bundle("Moods", "Happy", "Sad")
        MemStore.transactional {
            // The root user must exist, since the non-null assertion throws otherwise.
            val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
            val project = XdProject.new { name = "Demo"; shortName = "DEMO"; leader = root }
            val prototype = singleEnumFieldType.findOrCreatePrototype("Mood")
            // The field comes from the field type for this project and prototype; the checks at
            // 519 and 520 show it links both, and both list it.
            val field = singleEnumFieldType.getProjectCustomField(project, prototype)
            (field as XdBundleProjectCustomField).bundle = moods
            assertEquals(prototype, field.prototype)
            assertTrue(prototype.instances.contains(field) && project.fields.contains(field))

            val issue = XdIssue.new { this.project = project; reporter = root; updatedBy = root; numberInProject = 1 }
            // The element is found by name among the bundle's children and cast, because children
            // are typed as the general element.
            val sad = moods.children.asIterable().first { it.name == "Sad" } as XdEnumField
            // The value is stored through the prototype and read back the same way within the same
            // transaction.
            prototype.setValue(issue, sad)
            assertEquals(sad, prototype.getValue(issue))
        }
    }

    @Test
    fun `the module's listeners follow a bundle's sorting and clear a removed value from the field defaults`() {
        // Created as b, a, c, so that sorting by name changes the order.
        val letters = bundle("Letters", "b", "a", "c")
        // Each call reads in a new transaction, so it sees the order after the sorting change has
        // been committed.
        fun names() = MemStore.transactional { letters.sortedElements.toList().map { it.name } }
        // Name sorting puts the elements in alphabetical order; setting desc afterwards reverses
        // it.
        MemStore.transactional { letters.sorting = XdBundleSorting.new { property = XdBundleSortingProperty.NAME } }
        assertEquals(listOf("a", "b", "c"), names())
        MemStore.transactional { letters.sorting!!.desc = true }
        assertEquals(listOf("c", "b", "a"), names())

        val field = MemStore.transactional {
            val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
            val project = XdProject.new { name = "Letters"; shortName = "LET"; leader = root }
            val prototype = singleEnumFieldType.findOrCreatePrototype("Letter")
            (singleEnumFieldType.getProjectCustomField(project, prototype) as XdBundleProjectCustomField).also {
                it.bundle = letters
                // "a" becomes a default value of the field, so its removal below has something to
                // clear.
                it.defaultValues_2.add(letters.findElement("a")!!)
            }
        }
        // The element is removed in its own transaction; the next transaction finds it gone from
        // the field's default values.
        MemStore.transactional { letters.findElement("a")!!.remove() }
        MemStore.transactional { assertEquals(emptyList<String>(), field.defaultValues_2.toList().map { it.name }) }
    }

    @Test
    fun `each field type makes a prototype and a project field, and a simple value stored on an issue reads back`() {
        // Samples are keyed by type name; types without a sample only get a prototype and a
        // project field.
        val samples = mapOf("string" to "hello", "integer" to "42", "float" to "1.5", "date and time" to "1700000000000")
        val fieldClasses = MemStore.transactional {
            val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
            val project = XdProject.new { name = "Types"; shortName = "TYPES"; leader = root }
            val issue = XdIssue.new { this.project = project; reporter = root; updatedBy = root; numberInProject = 1 }
            // associate keys the result by type name, so two types with the same name would count
            // as one entry.
            customFieldTypesManager.types.associate { type ->
                @Suppress("UNCHECKED_CAST") val hostType = type as CustomFieldType<Any?, Any?>
                val prototype = type.findOrCreatePrototype("Field of ${hostType.name}")
                val field = type.getProjectCustomField(project, prototype)
                assertTrue(project.fields.contains(field) && field.prototype == prototype)
                samples[hostType.name]?.let { text ->
                    prototype.setValue(issue, hostType.createValueFromString(text))
                    // The stored value's toString must give back the exact input text.
                    assertEquals(text, prototype.getValue(issue).toString())
                }
                // Each type name is mapped to the simple class name of the project field that the
                // type created.
                hostType.name to field.javaClass.simpleName
            }
        }
        // The count is the number of distinct type names that the types manager returned.
        assertEquals(20, fieldClasses.size, fieldClasses.toString()) // with the host's text and period
        // A multi-user field is stored as the user project field class, and a single state field
        // as the bundle project field class.
        assertEquals("XdUserProjectCustomField", fieldClasses["user[*]"])
        assertEquals("XdBundleProjectCustomField", fieldClasses["state[1]"])
    }

    @Test
    fun `a converter changes a date field to a date and time field that keeps the issue's value`() {
        val (prototype, issue) = MemStore.transactional {
            val root = XdUser.findUser(XdUser.ROOT_LOGIN)!!
            val project = XdProject.new { name = "Plans"; shortName = "PLAN"; leader = root }
            val issue = XdIssue.new { this.project = project; reporter = root; updatedBy = root; numberInProject = 1 }
            val prototype = getDateFieldType().findOrCreatePrototype("Planned")
            getDateFieldType().getProjectCustomField(project, prototype)
            // The date value is created by the date type from the same text format as in the
            // previous test.
            prototype.setValue(issue, getDateFieldType().createValueFromString("1700000000000"))
            prototype to issue
        }
        // The value is read before the conversion, in a transaction of its own, for the comparison
        // at the end.
        val before = MemStore.transactional { prototype.getValue(issue) }
        val converted = MemStore.transactional {
            // findConverter returns null when no converter exists, which the non-null assertion
            // turns into a failure.
            customFieldConverters.findConverter(getDateFieldType(), getDateTimeFieldType())!!.convert(prototype)
        }
        MemStore.transactional {
            assertEquals(getDateTimeFieldType(), converted.type)
            // The converted prototype has the date and time type and still returns the value read
            // before the conversion.
            assertEquals(before, converted.getValue(issue))
        }
    }

    @Test
    fun `merged bundles hand their project fields, defaults and issue values to the bundle merged into`() {
        val (kind, owner, issue) = MemStore.transactional {
            val project = newProject("MERGE")
            // Kind has "Same" and "Own"; "Same" is both its default value and the issue's value,
            // so the merge must remap both.
            val kind = newField(project, singleEnumFieldType, "Merge kind", "Same", "Own") as XdBundleProjectCustomField
            kind.defaultValues_2.add(kind.value("Same"))
            val issue = newIssue(project)
            kind.prototype.setValue(issue, kind.value("Same"))
            Triple(kind, newField(project, singleUserFieldType, "Merge owner") as XdUserProjectCustomField, issue)
        }
        val (enums, users) = MemStore.transactional {
            // The target enum bundle has its own "Same" element. Only the entity ids leave the
            // transaction, for use in the JSON.
            listOf(XdEnumFieldsBundle.new { name = "Merge into" }.apply { createElement("Same") }.entity.id, XdUsersBundle.new { name = "Merge users" }.entity.id)
        }
        // ${'$'} writes a literal "$type" key into the JSON, naming the bundle class of the source
        // and the target; each merge must answer 200.
        fun merge(type: String, source: XdEntity, target: Any) = assertEquals(200, TestProgram.http("POST", "/api/admin/customFieldSettings/bundles/merge",
            """{"source":{"${'$'}type":"$type","id":"${source.entity.id}"},"target":{"${'$'}type":"$type","id":"$target"}}""").status)
        // The source bundle is read in a transaction of its own, and only its id goes into the
        // request.
        merge("EnumBundle", MemStore.transactional { kind.bundle }, enums)
        merge("UserBundle", MemStore.transactional { owner.bundle }, users)
        MemStore.transactional {
            // Kind's field now uses the target bundle.
            assertEquals(enums, kind.bundle.entity.id)
            // "Own" came over from the source. The names are compared as a set, so their order is
            // not checked.
            assertEquals(setOf("Same", "Own"), kind.bundle.children.toList().map { it.name }.toSet())
            val same = kind.bundle.findElement("Same")!!
            // The default value and the issue's value now refer to the target's own "Same"
            // element.
            assertEquals(listOf(same), kind.defaultValues_2.toList())
            assertEquals(same, kind.prototype.getValue(issue))
            // The user field was moved to the target user bundle in the same way.
            assertEquals(users, owner.bundle.entity.id)
        }
    }
}
