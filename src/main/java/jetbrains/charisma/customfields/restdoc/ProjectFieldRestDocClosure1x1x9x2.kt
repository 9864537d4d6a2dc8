/*
 * Returns a fixed sentence describing the placeholder text for an empty field. The builder
 * argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x9x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Text that is shown as a placeholder when field is empty."
    }
}
