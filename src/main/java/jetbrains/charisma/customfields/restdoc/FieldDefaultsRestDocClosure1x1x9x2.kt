/*
 * Returns fixed text describing the value as a reference to the custom field, whatever builder is
 * passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x1x9x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Reference to the custom field."
}
