/*
 * Returns fixed description text for listing every set of users, ignoring its builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x3x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Get the list of all available sets of users in YouTrack."
}
