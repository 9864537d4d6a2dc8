/*
 * Ignores its GapDocStringBuilder argument and always returns one fixed description sentence for
 * multi-value issue custom fields.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueFieldRestDocClosure1x12x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Represents the all custom fields that may have multiple values in the issue."
}
