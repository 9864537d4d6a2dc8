/*
 * No-argument function object; each call returns the constant true.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x7x1 : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
