/*
 * Returns a fixed REST documentation description for a multi-value version field; the builder
 * argument is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x15x1: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the issue custom field of the <code>version</code> type that can have multiple values."
    }
}
