/*
 * Spring service for the float custom field type. Text is parsed and values are rendered through
 * one "#.#####" format with '.' as the decimal separator. install registers a read-only prefix
 * tree that offers typed numbers as FloatFieldValue suggestions, then runs the superclass install.
 * The installer produces ParserFloatField objects for field prototypes. canSetValue narrows the
 * superclass check to Float values, or to null where the project allows the field to be empty.
 */
package jetbrains.charisma.customfields.simple.floatType

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.EmptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.OpenRangeTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("floatFieldType") open class FloatFieldType(
        @Autowired emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey,
        @Autowired openRangeTreeKey: OpenRangeTreeKey,
        @Autowired(required = true)
        val floatTreeKey: FloatTreeKey
) : SimpleComparableCustomFieldType<Float>() {

    /**
     * The injected empty and open-range keys are kept only in this list; the float key is also
     * used by install.
     */
    val floatTrees: Iterable<PrefixIterableKey<*>> = listOf(emptyCustomFieldTreeKey, openRangeTreeKey, floatTreeKey)
    /**
     * Runs after injection, setting the type name and its localization key.
     */
    @PostConstruct
    fun init() {
        setName("float")
        localizationId = "youtrack.customfieldtype.float"
    }

    /**
     * The primitive float type, not the boxed java.lang.Float class.
     */
    override val valueClass: Class<*> = java.lang.Float.TYPE

    /**
     * DecimalFormat.parse reads from the start and stops at the first unusable character, so
     * "1.5abc" gives 1.5; a null or unparsable string throws and yields null.
     */
    override fun createValueFromString(value: String?): Float? {
        try {
            return formatter.parse(value).toFloat()
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Goes through toFloat, so a Double or Long argument may lose precision.
     */
    override fun convertNumericValue(value: Number): Float {
        return java.lang.Float.valueOf(value.toFloat())
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserFloatField>(this@FloatFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserFloatField {
                return ParserFloatField(entity)
            }
        }
    }

    override fun install() {
        // Offers the typed prefix as a value when it parses as a float
        prefixTrees.putReadOnlyTree(floatTreeKey, object : PrefixIterable<FloatFieldValue> {
            override fun iterable(prefix: String): Iterable<FloatFieldValue> {
                // An empty or non-numeric prefix throws and gives no suggestions; "2.5" gives one
                // value, 2.5, shown as "2.5".
                val value = try {
                    formatter.parse(prefix).toFloat()
                } catch (e: Exception) {
                    null
                }
                return if (value == null) emptyList() else listOf(FloatFieldValue(value, prefix, getFloatValueDescription()))
            }
        }, TreeKeyLocation.NONE, TreeKeyLocation.NONE, createComparator())
        super.install()
    }

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (super.canSetValue(issue, prototype, value)) {
            // A non-null value of another type is refused; null passes only if the project's field
            // may be empty, or if the field has no entry on the issue's project.
            if (value !is Float) {
                if (value != null) {
                    return false
                }
                val fieldOnProject = prototype.getProjectCustomField(issue.project)
                if (fieldOnProject?.canBeEmpty ?: true) {
                    return true
                }
                return false
            }
            return true
        }
        return false
    }

    override fun getValueRenderer(nullValueText: String): FieldValueRenderer {
        return FloatValueRenderer(nullValueText, formatter)
    }

    companion object {

        /**
         * At most five fraction digits and no trailing zeros, so 2.0 formats as "2" and 3.1415926
         * as "3.14159".
         */
        private const val FORMAT = "#.#####"

        internal fun getFloatValueDescription(): String {
            return Localization.floatDescription()
        }

        /**
         * Orders FloatFieldValue pairs by number; any other pair, including a mixed one, counts as
         * equal.
         */
        private fun createComparator(): Comparator<Any?> {
            return Comparator { v1, v2 ->
                when {
                    v1 === v2 -> 0
                    v1 is FloatFieldValue && v2 is FloatFieldValue -> {
                        val val1 = v1.fieldValue.toFloat()
                        val val2 = v2.fieldValue.toFloat()
                        val1.compareTo(val2)
                    }
                    else -> 0
                }
            }
        }

        /**
         * Builds a new DecimalFormat on every access, with default-locale symbols except for the
         * '.' separator.
         */
        val formatter: DecimalFormat get() {
            val s = DecimalFormatSymbols()
            s.decimalSeparator = '.'
            return DecimalFormat(FloatFieldType.FORMAT, s)
        }
    }
}
