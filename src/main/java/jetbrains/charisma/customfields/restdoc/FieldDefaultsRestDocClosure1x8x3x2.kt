/*
 * Returns a fixed description of the field's default value set, ignoring the builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object FieldDefaultsRestDocClosure1x8x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
            "Default set of values used for this field."
}
