/*
 * Returns fixed permission text for changing a field, built from two literals; it adds a stricter
 * rule for auto-attached fields, and the builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x4x1 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder) =
    "Requires Project Update permission in all the projects where field is used. " +
      "If field is auto-attached, Low-level Admin Write permission is required."
}
