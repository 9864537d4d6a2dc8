/*
 * Returns a fixed sentence about whether the field may be left empty. The builder parameter is not
 * read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x7x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "If true, this field can have empty value in the issue, otherwise false."
    }
}
