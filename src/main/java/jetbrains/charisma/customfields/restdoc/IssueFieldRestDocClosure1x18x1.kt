/*
 * Returns a fixed description of the multi-value user field type; the GapDocStringBuilder argument
 * is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x18x1: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the issue custom field of the <code>user</code> type that can have multiple values."
    }
}
