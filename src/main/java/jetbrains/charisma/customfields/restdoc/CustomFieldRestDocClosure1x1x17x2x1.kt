/*
 * Returns a fixed sentence about the resource for reading and updating a field's project defaults
 * and ignores the builder.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x17x2x1 : Function1<GapDocStringBuilder, String> {
    override fun invoke(b: GapDocStringBuilder): String {
        return "This resource lets you read and update default settings of a custom field in a project."
    }
}
