/*
 * A no-argument predicate that returns true every time it is invoked.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x1x13x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
