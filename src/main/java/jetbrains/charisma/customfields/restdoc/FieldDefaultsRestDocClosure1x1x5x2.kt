/*
 * Returns fixed text describing the placeholder shown for an empty field, the same for any
 * builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x1x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "The text that is shown as a placeholder when the field is empty."
}
