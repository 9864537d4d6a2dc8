/*
 * Spring service for the integer custom field type. It parses text into Int, converts other
 * numbers, decides whether a value may be set, and registers parser support. install() first puts
 * a read-only signed-integer prefix tree under the integer tree key, ordered by the comparator
 * below, and then runs the inherited installation. The installer it creates turns each prototype
 * into a ParserIntegerField.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.OpenRangeTreeKey
import jetbrains.charisma.customfields.parser.integerTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service("integerFieldType")
class IntegerFieldType(
        @Autowired emptyCustomFieldTreeKey : EmptyCustomFieldTreeKey,
        @Autowired openRangeTreeKey: OpenRangeTreeKey,
        @Autowired integerTreeKey: IntegerTreeKey
) : SimpleComparableCustomFieldType<Int>() {
    val integerTrees: Iterable<PrefixIterableKey<*>> = listOf(emptyCustomFieldTreeKey, openRangeTreeKey, integerTreeKey)

    override val valueClass: Class<*> = Int::class.javaPrimitiveType!!
    @PostConstruct
    fun init() {
        name = "integer"
        localizationId = "youtrack.customfieldtype.integer"
    }

    /**
     * Returns null both for null input and for text that is not a valid Int, such as "12a" or
     * "3000000000", which is out of range.
     */
    override fun createValueFromString(value: String?): Int? = try {
        value?.toInt()
    } catch (e: NumberFormatException) {
        null
    }

    /**
     * Fractional numbers lose their fraction, so 3.9 becomes 3.
     */
    override fun convertNumericValue(value: Number): Int = value.toInt()

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserIntegerField>(this@IntegerFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserIntegerField {
                return ParserIntegerField(entity);
            }

        };
    }

    override fun install() {
        prefixTrees.putReadOnlyTree(integerTreeKey, SignedIntegerPrefixIterable(), TreeKeyLocation.NONE, TreeKeyLocation.NONE, createComparator())
        super.install()
    }

    /**
     * After the inherited check passes, only an Int is accepted, or null when the issue's project
     * has this field and it may be empty. Any other type is rejected.
     */
    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (!super.canSetValue(issue, prototype, value)) return false
        if (value is Int) {
            return true
        } else if (value == null) {
            val projectCustomField = prototype.getProjectCustomField(issue.project) ?: return false
            return projectCustomField.canBeEmpty
        }
        return false
    }

    companion object {
        private fun createComparator(): Comparator<Any?> {
            return Comparator<Any?> { v1, v2 ->
                when {
                    v1 === v2 -> 0
                    // Only two IntegerFieldValue instances are ordered, by their Int values; any
                    // other pair is treated as equal.
                    v1 is IntegerFieldValue && v2 is IntegerFieldValue -> with(v1.fieldValue as Int){ this.compareTo(v2.fieldValue as Int) }
                    else -> 0
                }
            }
        }
    }
}
