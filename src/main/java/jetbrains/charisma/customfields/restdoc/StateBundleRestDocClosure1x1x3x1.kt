/*
 * Function object that takes no input and always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object StateBundleRestDocClosure1x1x3x1 : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
