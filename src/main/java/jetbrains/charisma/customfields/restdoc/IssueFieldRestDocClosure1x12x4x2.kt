/*
 * Ignores its GapDocStringBuilder argument and always returns a fixed sentence about the
 * project-specific custom field settings reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueFieldRestDocClosure1x12x4x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "The reference to settings of the custom field in the particular project."
}
