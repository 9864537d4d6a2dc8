/*
 * A no-argument predicate with no state that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object FieldDefaultsRestDocClosure1x8x5x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
