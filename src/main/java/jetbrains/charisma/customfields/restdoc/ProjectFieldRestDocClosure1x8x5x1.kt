/*
 * Stateless no-argument predicate whose invoke always returns true, taking no input.
 */
package jetbrains.charisma.customfields.restdoc

internal object ProjectFieldRestDocClosure1x8x5x1 : () -> Boolean {
    override fun invoke() = true
}
