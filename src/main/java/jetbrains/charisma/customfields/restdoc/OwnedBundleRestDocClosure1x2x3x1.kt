/*
 * Supplies a no-argument predicate that always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal object OwnedBundleRestDocClosure1x2x3x1 : () -> Boolean {
    override fun invoke(): Boolean = true
}
