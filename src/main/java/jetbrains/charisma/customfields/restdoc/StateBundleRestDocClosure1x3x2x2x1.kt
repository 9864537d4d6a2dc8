/*
 * Builds the sample list-request URI; the ampersand is HTML-escaped and the backslash keeps Kotlin
 * from reading the dollar sign as a template.
 */
package jetbrains.charisma.customfields.restdoc

internal object StateBundleRestDocClosure1x3x2x2x1 : () -> String {
  override fun invoke() =
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state" +
      "?fields=name,id,values(name,id,ordinal,isResolved),isUpdateable&amp;\$top=2"
}
