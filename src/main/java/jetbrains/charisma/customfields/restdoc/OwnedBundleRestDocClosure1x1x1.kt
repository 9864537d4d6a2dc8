/*
 * Gives the fixed description for an owned bundle and ignores the builder passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object OwnedBundleRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents a set of owned values in YouTrack."
    }
}
