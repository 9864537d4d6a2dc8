/*
 * Returns a fixed description of a simple-type issue field, ignoring its GapDocStringBuilder
 * argument entirely.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x2x1: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the field of simple type in the issue."
    }
}
