/*
 * Returns fixed text describing default settings for the user-type field; the builder does not
 * change it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Represents default settings for the user-type field."
}
