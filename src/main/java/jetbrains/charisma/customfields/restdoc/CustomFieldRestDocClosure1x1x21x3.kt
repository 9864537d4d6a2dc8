/*
 * Returns fixed text stating whether the current user may update this field; the builder argument
 * is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x21x3 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
            "Indicates whether the current user has permissions to update this field."
}
