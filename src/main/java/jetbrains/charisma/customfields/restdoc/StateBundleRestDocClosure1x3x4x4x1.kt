/*
 * Returns a sample URI that fetches one bundle by ID with the same field selection as the list
 * sample, without paging.
 */
package jetbrains.charisma.customfields.restdoc

internal object StateBundleRestDocClosure1x3x4x4x1 : () -> String {
  override fun invoke(): String =
    "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/state/68-3" +
      "?fields=name,id,values(name,id,ordinal,isResolved),isUpdateable"
}
