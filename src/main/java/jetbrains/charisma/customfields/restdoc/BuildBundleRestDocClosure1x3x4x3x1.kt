/*
 * Returns a fixed sample request address, the build sets collection path.
 */
package jetbrains.charisma.customfields.restdoc

internal object BuildBundleRestDocClosure1x3x4x3x1 : Function0<String> {
  override fun invoke(): String =
      "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build"
}
