/*
 * Returns fixed text saying whether the field can be empty in an issue, the same for any builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x1x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Indicates whether this field can have empty value in the issue."
}
