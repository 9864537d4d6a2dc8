/*
 * Returns a fixed sample request address for one build set, asking for values with assemble dates.
 */
package jetbrains.charisma.customfields.restdoc

internal object BuildBundleRestDocClosure1x3x3x4x1 : Function0<String> {
  override fun invoke(): String =
      "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/build/95-10?fields=name,id,values(name,id,description,ordinal,hasRunningJob,assembleDate),isUpdateable"
}
