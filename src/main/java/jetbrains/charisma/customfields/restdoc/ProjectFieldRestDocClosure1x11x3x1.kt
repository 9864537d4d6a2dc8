/*
 * Returns a fixed permission note. The parameter named permissions is a GapDocStringBuilder and is
 * never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x11x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires Update Project permission."
    }
}
