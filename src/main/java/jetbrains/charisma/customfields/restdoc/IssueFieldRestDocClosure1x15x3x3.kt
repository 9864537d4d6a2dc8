/*
 * Returns a fixed description of the field's version list; the GapDocStringBuilder parameter is
 * ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x15x3x3: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "The list of versions that are set for the issue custom field."
    }
}
