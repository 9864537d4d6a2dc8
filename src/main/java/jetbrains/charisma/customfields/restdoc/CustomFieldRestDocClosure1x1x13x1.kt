/*
 * Returns true on every call, takes no input and keeps no state.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x1x13x1 : Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
