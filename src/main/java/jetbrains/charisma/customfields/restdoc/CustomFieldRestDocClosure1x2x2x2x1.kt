/*
 * Returns a fixed sample request URI that lists custom fields and limits the result count.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x2x2x2x1 : () -> String {
  /**
   * The ampersand is written as an XML entity, and the backslash keeps the dollar sign literal
   * instead of starting a Kotlin string template.
   */
  override fun invoke() =
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/customFields?" +
      "fields=id,name,fieldType(presentation,id)&amp;\$top=3"
}
