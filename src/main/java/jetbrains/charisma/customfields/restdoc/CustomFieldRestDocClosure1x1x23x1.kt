/*
 * Returns fixed text describing project-related settings, whose values may differ by custom field
 * type; the builder argument is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x23x1 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
            "Project-related settings. May contain different values for custom fields of different types"
}
