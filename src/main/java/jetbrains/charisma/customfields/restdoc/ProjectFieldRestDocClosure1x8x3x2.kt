/*
 * Returns a constant sentence about the owned values usable by this field; the builder is never
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectFieldRestDocClosure1x8x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Set of owned values that can be used for this field."
    }
}
