/*
 * Returns a fixed sentence describing the read operation for a project's custom field list. The
 * builder argument goes unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x11x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Read the list of custom fields that are attached to a specific project."
    }
}
