/*
 * Returns a fixed sample URI for one custom field by ID, requesting nested defaults with their
 * bundle, plus the visibility and attachment flags.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x2x4x4x1 : () -> String {
  override fun invoke() =
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields/58-5?" +
      "fields=id,name,fieldType(id)," +
      "fieldDefaults(canBeEmpty,emptyFieldText,bundle(id,name))," +
      "isDisplayedInIssueList,isPublic,isAutoAttached"
}
