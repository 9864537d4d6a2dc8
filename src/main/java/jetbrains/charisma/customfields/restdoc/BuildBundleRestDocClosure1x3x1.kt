/*
 * Gives the fixed summary sentence for the builds-set resource; the builder parameter is never
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object BuildBundleRestDocClosure1x3x1 : Function1<GapDocStringBuilder, String> {
  override fun invoke(doc: GapDocStringBuilder): String =
      "This resource provides operations with sets of builds."
}
