/*
 * Returns the fixed description for creating a build set, without reading the given builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x4x2 : Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String =
      "Create a new set of builds."
}
