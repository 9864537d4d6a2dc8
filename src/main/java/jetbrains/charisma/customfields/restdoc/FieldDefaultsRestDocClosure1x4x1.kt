/*
 * Returns fixed text about default settings for the build-type field, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x4x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Default settings for the build-type field."
}
