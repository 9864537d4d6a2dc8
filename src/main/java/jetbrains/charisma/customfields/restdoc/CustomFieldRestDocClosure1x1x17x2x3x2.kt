/*
 * Returns fixed text describing an update of the field's default settings, and ignores the builder
 * argument it receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x17x2x3x2 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
            "Update default settings for the field."
}
