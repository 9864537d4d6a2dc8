/*
 * Returns fixed help text for the build assemble date, ignoring the builder argument passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x2x3x2 : Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String =
      "The date and time when the build was assembled as the timestamp."
}
