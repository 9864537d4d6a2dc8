/*
 * Returns a fixed sample URI that reads one custom field by ID, asking for its type and its
 * update, attachment and list-display flags.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x2x6x4x1 : () -> String {
  override fun invoke() =
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-8?" +
      "fields=id,name,fieldType(presentation,id)," +
      "isUpdateable,isAutoAttached,isDisplayedInIssueList"
}
