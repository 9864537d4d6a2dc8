/*
 * Returns a fixed description of the user bundle as a set that can hold both individual user
 * accounts and user groups; the builder is unused.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UserBundleRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Represents a set of values that contains users. You can add to the set both individual user accounts and groups of users."
    }
}
