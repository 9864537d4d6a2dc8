/*
 * Returns a fixed description of the comma-separated aliases text and does not use the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x15x1 : Function1<GapDocStringBuilder, String> {
    override fun invoke(b: GapDocStringBuilder): String {
        return "A comma-separated list of aliases that can be used in search and commands."
    }
}
