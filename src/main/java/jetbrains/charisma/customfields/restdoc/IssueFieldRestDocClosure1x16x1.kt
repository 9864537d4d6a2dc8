/*
 * Returns a fixed description of the multi-value owned-field type, naming Subsystem as its
 * example; the builder argument is never read.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueFieldRestDocClosure1x16x1: (GapDocStringBuilder)-> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the issue custom field of the <code>ownedField</code> type that can have multiple values. The predefined Subsystem field is the example of the owned fields."
    }
}
