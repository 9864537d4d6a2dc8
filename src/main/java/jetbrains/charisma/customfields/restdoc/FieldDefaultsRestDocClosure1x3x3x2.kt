/*
 * Returns fixed text about the default set of values for this field, whatever builder is passed.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object FieldDefaultsRestDocClosure1x3x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Default set of values used for this field."
}
