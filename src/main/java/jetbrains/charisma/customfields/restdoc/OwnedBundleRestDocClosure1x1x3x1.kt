/*
 * Returns the fixed description of the owned values collection and ignores the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OwnedBundleRestDocClosure1x1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Owned values."
    }
}
