/*
 * Function object that holds the owner field and its issue, and turns property metadata into the
 * value delegate.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData

/** Makes the delegate of [SimpleIssueCustomField.value] of [owner], the field of [issue]. */
class SimpleIssueCustomFieldValueClosure2(val owner: SimpleIssueCustomField, val issue: Issue?) :
        (PropertyMetaData) -> PropertyDelegate<SimpleIssueCustomField, Any?> {
    /**
     * The metadata is ignored; the delegate receives this closure, and through it the owner and
     * issue.
     */
    override fun invoke(metaData: PropertyMetaData): PropertyDelegate<SimpleIssueCustomField, Any?> =
            SimpleIssueCustomFieldValueClosure2x1(this)
}
