/*
 * Supplies a fixed documentation sentence about project field settings. Invoke ignores the builder
 * it is given and returns the same text on every call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProjectFieldRestDocClosure1x10x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents project settings for fields of types integer, float, date, date and time, string."
    }
}
