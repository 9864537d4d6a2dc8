/*
 * Supplies a sample JSON request body that names the user by id.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x5x2x5x3x2 : Lambda<String>(0), Function0<String> {
  override fun invoke(): String {
    return "{ \"id\" : \"1-7\" }"
  }
}
