/*
 * Returns a fixed description of the field's list of users; the builder parameter is not read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x18x3x3: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The list of users that are set for the issue custom field."
    }
}
