/*
 * Returns the fixed description for reading one build set by its ID; the builder goes unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x3x3 : Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String =
      "Read a set of builds with the specific ID."
}
