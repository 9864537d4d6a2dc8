/*
 * Returns a fixed sentence describing an update of the custom field with a given ID; the builder
 * argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x4x3 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder) =
    "Update the custom field with the specific ID."
}
