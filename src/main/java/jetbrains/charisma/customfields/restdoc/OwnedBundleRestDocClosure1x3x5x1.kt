/*
 * Returns a fixed permission text, joined from two literals, that requires project update rights
 * wherever the bundle is used, or in one project when it is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object OwnedBundleRestDocClosure1x3x5x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String {
        return "Requires Project Update permission in all projects where the bundle is used." +
                " If the bundle is not used in any field, Update Project permission is required in at least one project."
    }
}
