/*
 * Returns fixed description text for changing one set of users by ID, ignoring its builder
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x3x5x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Change the set of users with the specific ID."
}
