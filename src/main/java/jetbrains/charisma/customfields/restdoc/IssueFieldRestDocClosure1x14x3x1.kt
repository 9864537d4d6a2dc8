/*
 * A singleton no-argument function that returns the constant true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object IssueFieldRestDocClosure1x14x3x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
