/*
 * Returns a constant sentence that describes an enumeration value, and never reads the
 * GapDocStringBuilder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumBundleRestDocClosure1x1x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Represents an enumeration value in YouTrack."
}
