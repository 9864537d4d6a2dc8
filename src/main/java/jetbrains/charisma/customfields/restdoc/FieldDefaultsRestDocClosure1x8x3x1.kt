/*
 * A no-argument predicate with no state that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object FieldDefaultsRestDocClosure1x8x3x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
