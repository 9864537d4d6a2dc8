/*
 * Returns one fixed sentence describing a version, ignoring the GapDocStringBuilder argument it
 * receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object VersionBundleRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Represents a version in YouTrack."
}
