/*
 * Returns a fixed sentence about the access rules for this field. The builder parameter exists
 * only to fit the function type and is never used.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x13x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "If true, issue public read/update are sufficient for accessing this field, otherwise private read/update are required."
    }
}
