/*
 * A no-argument function object that always returns true and reads no state.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x19x1 : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
