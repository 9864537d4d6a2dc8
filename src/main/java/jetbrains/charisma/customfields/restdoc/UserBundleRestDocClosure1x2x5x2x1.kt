/*
 * Zero-argument supplier of the fixed title text for the individuals resource.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x5x2x1: Lambda<String>(0), Function0<String> {
  override fun invoke(): String = "Individual Users in the Bundle"
}
