/*
 * Returns the fixed description of one owned value, with a subsystem as example, and ignores the
 * builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OwnedBundleRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents a single owned value of a set. For example, a subsystem."
    }
}
