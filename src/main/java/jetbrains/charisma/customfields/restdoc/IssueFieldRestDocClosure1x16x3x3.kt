/*
 * Returns a fixed description of the field's list of owned values; the builder parameter goes
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x16x3x3: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The list of owned values that are set for the issue custom field."
    }
}
