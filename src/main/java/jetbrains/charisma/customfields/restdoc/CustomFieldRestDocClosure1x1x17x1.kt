/*
 * Returns a fixed description of a field's default project settings and notes that the values vary
 * with field type. The builder is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x17x1 : Function1<GapDocStringBuilder, String> {
    override fun invoke(b: GapDocStringBuilder): String {
        return "Default project-related settings for the custom field. May contain different values for custom fields of different types."
    }
}
