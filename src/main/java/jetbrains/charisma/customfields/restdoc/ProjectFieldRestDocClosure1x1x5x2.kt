/*
 * Returns a fixed sentence naming the project the field belongs to. The builder argument goes
 * unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x1x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Project to which custom field belongs."
    }
}
