/*
 * Ignores its GapDocStringBuilder argument and always returns a fixed sentence describing the
 * collection of values assigned to the field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueFieldRestDocClosure1x12x6x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "A collection of values assigned to the issue custom field."
}
