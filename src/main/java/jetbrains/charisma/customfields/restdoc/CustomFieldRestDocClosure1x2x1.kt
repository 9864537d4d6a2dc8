/*
 * Returns the fixed introductory text for the custom fields resource, joined from two literals;
 * the builder argument is not used.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder) = "This resource lets you work with the custom fields. " +
    "In the old REST API we called them \"prototypes\"."
}
