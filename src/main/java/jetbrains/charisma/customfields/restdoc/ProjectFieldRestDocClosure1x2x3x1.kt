/*
 * A no-argument function that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x2x3x1 : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
