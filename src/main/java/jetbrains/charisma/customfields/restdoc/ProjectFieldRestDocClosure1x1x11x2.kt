/*
 * Supplies a fixed description for a field's number within its project, ignoring the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x11x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
            "Number of this field in project."
}
