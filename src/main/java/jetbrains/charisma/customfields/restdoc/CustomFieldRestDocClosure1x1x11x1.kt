/*
 * Returns a fixed description of the issue-list visibility flag and ignores the builder it
 * receives.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CustomFieldRestDocClosure1x1x11x1 : Function1<GapDocStringBuilder, String> {
    override fun invoke(b: GapDocStringBuilder): String {
        return "If <code>true</code>, the field is visible in the Issues list by default."
    }
}
