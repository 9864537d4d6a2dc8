/*
 * Function with no arguments that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

object FieldDefaultsRestDocClosure1x1x9x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
