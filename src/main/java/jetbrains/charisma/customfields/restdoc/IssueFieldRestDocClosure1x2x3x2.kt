/*
 * Returns a fixed description of the project-specific settings reference; the builder argument is
 * never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x2x3x2: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Reference to custom field settings for the particular project."
    }
}
