/*
 * Returns the fixed text describing the archived flag, ignoring the GapDocStringBuilder argument
 * passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object VersionBundleRestDocClosure1x1x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Indicates whether the version is archived."
}
