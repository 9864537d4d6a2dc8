/*
 * Returns a fixed sample request address listing up to three build sets with selected fields.
 */
package jetbrains.charisma.customfields.restdoc

internal object BuildBundleRestDocClosure1x3x2x2x1 : Function0<String> {
  override fun invoke(): String =
      "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build?fields=id,name,fieldType(presentation,id)&amp;\$top=3"
}
