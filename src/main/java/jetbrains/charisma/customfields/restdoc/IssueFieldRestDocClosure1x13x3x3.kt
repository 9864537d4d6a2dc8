/*
 * Ignores its GapDocStringBuilder argument and always returns a fixed sentence describing the
 * builds set for the field.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueFieldRestDocClosure1x13x3x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "The list of builds that are set for the issue custom field."
}
