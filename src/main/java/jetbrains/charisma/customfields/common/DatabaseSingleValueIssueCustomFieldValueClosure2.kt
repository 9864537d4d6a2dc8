/*
 * Builds the property delegate for the value of a single-value issue field: called with the
 * property's metadata, it installs a CustomChildLinkResourceFactory on that same metadata object
 * and wraps itself with it in the delegate.
 */
package jetbrains.charisma.customfields.common

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/** Makes the delegate of [DatabaseSingleValueIssueCustomField.value] of [owner], served as a sub-resource by [CustomChildLinkResourceFactory]. */
class DatabaseSingleValueIssueCustomFieldValueClosure2<V : DatabaseEntity>(val owner: DatabaseSingleValueIssueCustomField<V>) :
        (PropertyMetaData) -> PropertyDelegate<DatabaseSingleValueIssueCustomField<*>, V?> {
    /**
     * The cast gives the delegate the V-typed value the caller expects, and it is not checked at
     * run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(metaData: PropertyMetaData): PropertyDelegate<DatabaseSingleValueIssueCustomField<*>, V?> =
        DatabaseSingleValueIssueCustomFieldValueClosure2x1(this, metaData.apply { resourceFactory = CustomChildLinkResourceFactory() }) as PropertyDelegate<DatabaseSingleValueIssueCustomField<*>, V?>
}
