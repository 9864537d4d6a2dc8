/*
 * Supplies a fixed description of the owned-type field's default settings and never reads the
 * builder it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object FieldDefaultsRestDocClosure1x8x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String =
            "Default settings for the owned-type field."
}
