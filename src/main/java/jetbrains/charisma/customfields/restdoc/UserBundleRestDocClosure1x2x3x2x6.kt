/*
 * Configures a method documentation reference for removing a group from the bundle by setting
 * permission text, an id path segment, a description and a sample request address.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UserBundleRestDocClosure1x2x3x2x6(private val groupIdDoc: String) : (GapMethodDocRef) -> Unit {
    override fun invoke(builder: GapMethodDocRef) {
        builder.permissions { "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project." }
        // The segment text comes from the constructor, so each instance documents the id with
        // whatever text its caller passed.
        builder.pathSegment("id") { groupIdDoc }
        builder.doc { "Removes specified group from the bundle." }
        builder.sample {
            uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/groups/3-5" }
        }
    }
}
