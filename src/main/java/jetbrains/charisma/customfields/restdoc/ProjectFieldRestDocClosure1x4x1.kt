/*
 * Supplies the fixed text that describes a user field's project settings, and every call returns
 * the same string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x4x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents project settings for the user field."
    }
}
