/*
 * Zero-argument supplier of the fixed title text for the aggregated users resource.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x7x3x1: Lambda<String>(0), Function0<String> {
  override fun invoke(): String = "Aggregated Users in the Bundle"
}
