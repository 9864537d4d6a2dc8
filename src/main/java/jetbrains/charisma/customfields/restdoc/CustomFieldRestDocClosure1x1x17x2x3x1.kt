/*
 * Returns the fixed permission text for updates: Project Update in every project that uses the
 * field, or Low-level Admin Write when the field is auto-attached. The builder is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x17x2x3x1 : Function1<GapDocStringBuilder, String> {
    override fun invoke(b: GapDocStringBuilder): String {
        return "Requires Project Update permission in all the projects where field is used. If field is auto-attached, Low-level Admin Write permission is required."
    }

}
