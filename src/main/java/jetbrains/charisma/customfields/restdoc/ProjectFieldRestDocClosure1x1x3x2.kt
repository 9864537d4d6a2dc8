/*
 * A no-argument predicate whose invoke always yields true.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x1x3x2 : () -> Boolean {
    override fun invoke(): Boolean = true
}
