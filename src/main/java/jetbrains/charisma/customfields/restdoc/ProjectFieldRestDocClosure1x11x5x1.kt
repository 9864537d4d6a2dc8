/*
 * Writes a two-item list into the given permission builder, with one item for a public field and
 * one for a private field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list

object ProjectFieldRestDocClosure1x11x5x1 : (GapDocStringBuilder) -> Unit {
    override fun invoke(permissions: GapDocStringBuilder) {
        permissions.list {
            // Each item's lambda ends with its string literal, which is the lambda's result, and
            // the trailing space in this first text is kept.
            li {
                "If the field is public, requires Create Issue OR Read Issue permission. "
            }
            li {
                "If the field is private, requires Read Issue Private Fields permission."
            }
        }
    }
}
