/*
 * Ignores its GapDocStringBuilder argument and returns a fixed sentence for multi-value build
 * fields, with the HTML code tags kept inside the string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueFieldRestDocClosure1x13x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Represents the issue custom field of the <code>build</code> type that can have multiple values."
}
