/*
 * A no-argument function whose invoke returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal object BundleRestDocClosure1x1x3x1: Function0<Boolean> {
  override fun invoke(): Boolean {
    return true
  }
}
