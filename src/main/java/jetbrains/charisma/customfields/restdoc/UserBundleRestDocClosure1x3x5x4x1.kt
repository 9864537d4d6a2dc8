/*
 * Returns a fixed sentence describing the sample change: adding a group and renaming the set.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x3x5x4x1 : () -> String {
    override fun invoke() = "Let's add a group of users to the specific set if users, and change the name of this set to 'Heroes'."
}
