/*
 * Returns a fixed sentence about the background job flag. The HTML code tags in the text are
 * passed through as they are.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x15x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "<code>true</code>, if there is a background job running for this field. In this case, some field operations may be temporary inaccessible."
    }
}
