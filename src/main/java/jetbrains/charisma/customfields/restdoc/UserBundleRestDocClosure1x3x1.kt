/*
 * Returns fixed summary text for the whole user-bundle resource, ignoring its builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "This resource lets you work with the sets of users in YouTrack."
}
