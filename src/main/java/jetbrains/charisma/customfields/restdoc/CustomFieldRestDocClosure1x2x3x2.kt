/*
 * Writes two paragraphs into the given builder, in call order, and returns nothing.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

object CustomFieldRestDocClosure1x2x3x2 : (GapDocStringBuilder) -> Unit {
  override fun invoke(docBuilder: GapDocStringBuilder) {
    // The first paragraph describes creating a custom field.
    docBuilder.p { "Create a new custom field in the system." }
    // The second paragraph lists the mandatory attributes, with the markup tags carried inside the
    // string itself.
    docBuilder.p { "<emphasis>Mandatory attributes:</emphasis> <code>name</code>, <code>fieldType</code>." }
  }
}
