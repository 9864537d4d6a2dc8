/*
 * Returns a fixed one-sentence description of listing all available custom fields; the builder
 * passed in is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x2x1 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder): String = "Get all available custom fields in the system."
}
