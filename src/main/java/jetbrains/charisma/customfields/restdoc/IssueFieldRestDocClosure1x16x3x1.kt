/*
 * Stateless function object with no parameters; each invocation yields true.
 */
package jetbrains.charisma.customfields.restdoc

object IssueFieldRestDocClosure1x16x3x1: ()->Boolean {
    override fun invoke(): Boolean = true
}
