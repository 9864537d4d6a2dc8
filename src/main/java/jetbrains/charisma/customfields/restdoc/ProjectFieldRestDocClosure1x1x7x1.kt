/*
 * A no-argument predicate whose invoke always yields true.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x1x7x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
