/*
 * Returns the fixed description for updating a build set; the builder argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x5x3 : Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String =
      "Update the specific set of builds."
}
