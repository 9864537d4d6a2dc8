/*
 * Produces the fixed description for listing every build set; the passed builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x2x1 : Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String =
      "Get all available sets of builds in the system."
}
