/*
 * Returns a fixed sample URI requesting id, name and the nested field type of custom fields, with
 * no result limit.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x2x3x3x1 : () -> String {
  override fun invoke() =
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields?" +
      "fields=id,name,fieldType(presentation,id)"
}
