/*
 * Returns a fixed sentence describing a read of the custom field with a given ID, ignoring the
 * builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x6x3 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder): String =
    "Read the custom field with the specific ID."
}
