/*
 * Returns a fixed title for the groups resource and takes no arguments.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x2x3x2x1 : () -> String {
    override fun invoke(): String {
        return "Groups in the User Bundle"
    }
}
