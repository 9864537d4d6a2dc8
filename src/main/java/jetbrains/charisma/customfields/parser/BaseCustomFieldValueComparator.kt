@file:JvmName("BaseCustomFieldValueComparatorKt")

package jetbrains.charisma.customfields.parser

import jetbrains.youtrack.api.parser.IFieldValue

/** Default order of the values of a custom field in suggestions: the empty value first, then by name ignoring case. */
val baseCustomFieldValueComparator: Comparator<IFieldValue<*>> = Comparator { v1, v2 ->
    when {
        v1 is EmptyCustomFieldValue && v2 !is EmptyCustomFieldValue -> -1
        v2 is EmptyCustomFieldValue && v1 !is EmptyCustomFieldValue -> 1
        else -> String.CASE_INSENSITIVE_ORDER.compare(v1?.name ?: "", v2?.name ?: "")
    }
}
