package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.Localization
import jetbrains.gap.resource.pojo.FieldException

/**
 * Refuses an empty [value] (null, or a blank string, which is stored as null) for the issue field [field] when
 * its project field cannot be empty.
 */
internal fun SimpleIssueCustomField.checkNotEmptyValue(field: SimpleIssueCustomField, value: Any?) {
    val isEmpty = value == null || value is String && value.isBlank()
    if (isEmpty && field.projectCustomField?.canBeEmpty == false) {
        throw FieldException("value", SimpleIssueCustomField::class.java, message = Localization.valueNotAllowed())
    }
}
