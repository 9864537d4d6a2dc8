/*
 * Returns fixed description text for listing a user bundle's users; the builder argument is
 * ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x7x3x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder) = "Get the list of all users that the user bundle contains."
}
