/*
 * Returns fixed text about the users that form this field's default value. The block body gives
 * the same result as an expression body would, for any builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x3x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "List of users that will be used as the default value for this field."
    }
}
