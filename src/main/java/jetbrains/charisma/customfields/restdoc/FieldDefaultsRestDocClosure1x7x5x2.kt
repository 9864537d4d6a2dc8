/*
 * Returns a fixed description of the enum values used as the field's default, ignoring the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object FieldDefaultsRestDocClosure1x7x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
            "List of enum values that will be used as the default value for this field."
}
