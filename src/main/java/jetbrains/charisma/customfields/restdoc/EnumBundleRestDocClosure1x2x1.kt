/*
 * Returns a constant sentence that describes a set of enumeration values, and never reads the
 * builder passed in.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EnumBundleRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Represents a set of values of the enumeration type in YouTrack."
}
