/*
 * Returns a constant documentation sentence describing an issue state, ignoring the
 * GapDocStringBuilder it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object StateBundleRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the state of an issue in YouTrack."
    }
}
