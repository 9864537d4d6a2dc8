/*
 * Stateless no-argument predicate with a declared Boolean result that is always true.
 */
package jetbrains.charisma.customfields.restdoc

internal object ProjectFieldRestDocClosure1x9x3x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
