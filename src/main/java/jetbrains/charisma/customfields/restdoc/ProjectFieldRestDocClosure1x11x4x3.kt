/*
 * Supplies the fixed text that describes changing a custom field's settings in a project, and
 * every call returns the same string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x11x4x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Change settings of the specific custom field in the project."
    }
}
