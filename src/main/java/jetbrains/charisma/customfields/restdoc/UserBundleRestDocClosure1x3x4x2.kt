/*
 * Returns fixed description text for creating a set of users, ignoring its builder argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x3x4x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Create a new set of users."
}
