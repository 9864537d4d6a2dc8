/*
 * Returns a fixed sentence listing alternative permissions, any one of which is enough to read a
 * field; the builder is not used.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x2x6x1 : (GapDocStringBuilder) -> String {
  override fun invoke(docBuilder: GapDocStringBuilder) =
    "Requires access to the field in any of the projects OR Low-level Admin Read permission OR Update Project permission"
}
