/*
 * Supplies a constant true value as a singleton no-argument function.
 */
package jetbrains.charisma.customfields.restdoc

object CustomFieldRestDocClosure1x1x9x1 : () -> Boolean {
  override fun invoke() = true
}
