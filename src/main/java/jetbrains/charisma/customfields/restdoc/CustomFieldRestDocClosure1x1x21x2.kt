/*
 * Another no-argument function object whose result is always the constant true.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x21x2 : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
