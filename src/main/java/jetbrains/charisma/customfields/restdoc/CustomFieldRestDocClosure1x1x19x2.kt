/*
 * Returns fixed text saying a background job may run for the field and briefly block some
 * operations; the builder argument is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x19x2 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
            "Indicates whether a background job is running for this field. In this case, some field operations may be temporary unavailable."
}
