/*
 * Returns a fixed description of the resource for working with the groups added to a set of users;
 * the builder is ignored.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x3x2x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "This resource lets you work with the user groups that are added to the specific set of users."
    }
}
