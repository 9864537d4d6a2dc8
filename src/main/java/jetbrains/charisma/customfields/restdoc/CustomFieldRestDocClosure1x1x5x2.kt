/*
 * Returns fixed text saying a set value replaces the field's presentation in the UI; the builder
 * argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x5x2 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
            "If set, then this value is used for the field presentation in UI."
}
