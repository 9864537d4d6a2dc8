/*
 * Returns a constant description of the project custom fields resource. The builder argument is
 * there only to match the function type and is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x11x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "This resource lets you access and configure custom fields in the specific project."
    }
}
