/*
 * Function object taking no arguments whose invoke always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x21x1 : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
