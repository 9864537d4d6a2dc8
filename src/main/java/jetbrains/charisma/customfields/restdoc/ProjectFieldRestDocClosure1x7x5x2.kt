/*
 * Returns a constant sentence about default values applied to new issues; the builder parameter is
 * never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectFieldRestDocClosure1x7x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Values that will be set to the new issue by default."
    }
}
