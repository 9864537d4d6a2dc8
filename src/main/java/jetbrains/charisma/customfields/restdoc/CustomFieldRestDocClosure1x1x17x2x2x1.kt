/*
 * Returns fixed text that states the read-access requirement and does not use the builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x17x2x2x1 : Function1<GapDocStringBuilder, String> {
    override fun invoke(b: GapDocStringBuilder): String {
        return "Requires read access custom field."
    }
}
