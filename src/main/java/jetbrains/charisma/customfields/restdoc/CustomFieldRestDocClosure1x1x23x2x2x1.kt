/*
 * Returns fixed text for reading all per-project settings of a custom field, which shows where it
 * is used; the builder argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object CustomFieldRestDocClosure1x1x23x2x2x1 : (GapDocStringBuilder) -> String {
    override operator fun invoke(doc: GapDocStringBuilder): String =
            "Get all project related settings of this custom field. Basically, this method lets you see in which projects this custom field is used."
}
