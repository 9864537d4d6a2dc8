/*
 * Parameterless function object with no state whose each call returns true.
 */
package jetbrains.charisma.customfields.restdoc

object IssueFieldRestDocClosure1x18x3x1: ()->Boolean {
    override fun invoke(): Boolean = true
}
