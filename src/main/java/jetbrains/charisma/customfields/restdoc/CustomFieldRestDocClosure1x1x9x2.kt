/*
 * Returns fixed documentation text for the auto-attached flag, saying it attaches the field to new
 * projects; the builder argument is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x9x2 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder) =
    "If <code>true</code>, then the field will be automatically attached to new projects."
}
