/*
 * Function object with no arguments whose invoke always yields true.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x5x1 : () -> Boolean {
    override operator fun invoke(): Boolean = true
}
