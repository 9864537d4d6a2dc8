/*
 * Returns fixed permission text, including the fallback rule when no field uses the bundle; the
 * builder argument is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x3x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder) = "Requires read or update access to one of the fields that use the bundle. If the bundle is not used in any field, Update Project permission is required in at least one project."
}
