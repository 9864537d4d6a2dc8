package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.youtrack.api.parser.IFieldValue

/**
 * Order of the values of a simple (integer, float) field in suggestions: the empty value first, then by the value
 * itself (numbers compared numerically, other comparable values by their natural order, the rest by name).
 */
object SimpleIssueFieldValueComparator : Comparator<IFieldValue<*>> {
    override fun compare(v1: IFieldValue<*>?, v2: IFieldValue<*>?): Int {
        if (v1 === v2) return 0
        if (v1 == null || v1 is EmptyCustomFieldValue) return -1
        if (v2 == null || v2 is EmptyCustomFieldValue) return 1
        val value1 = v1.fieldValue
        val value2 = v2.fieldValue
        return when {
            value1 is Number && value2 is Number -> value1.toDouble().compareTo(value2.toDouble())
            value1 is Comparable<*> && value2 != null && value1.javaClass == value2.javaClass ->
                @Suppress("UNCHECKED_CAST") (value1 as Comparable<Any>).compareTo(value2)
            else -> (v1.name ?: "").compareTo(v2.name ?: "")
        }
    }
}
