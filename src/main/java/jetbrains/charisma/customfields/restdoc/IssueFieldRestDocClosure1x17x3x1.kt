/*
 * Parameterless function object holding no state; invoking it always returns true.
 */
package jetbrains.charisma.customfields.restdoc

object IssueFieldRestDocClosure1x17x3x1: ()->Boolean {
    override fun invoke(): Boolean = true
}
