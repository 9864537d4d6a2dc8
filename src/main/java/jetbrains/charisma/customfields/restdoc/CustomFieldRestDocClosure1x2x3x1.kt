/*
 * Returns a fixed sentence naming the permissions required; the builder argument is not read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x3x1 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder) =
    "Requires Update Project OR Low-level Admin Write permission."
}
