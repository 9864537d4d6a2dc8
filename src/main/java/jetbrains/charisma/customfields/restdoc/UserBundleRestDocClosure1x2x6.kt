/*
 * A read-only reflective property reference to the aggregatedUsers property of UserBundle. It
 * reads the property through an untyped receiver cast to UserBundle, so any other receiver type
 * throws.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object UserBundleRestDocClosure1x2x6: PropertyReference1() {
  override fun get(receiver: Any?): Any? {
    return (receiver as UserBundle).aggregatedUsers
  }

  override val name: String get() {
    return "aggregatedUsers"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(UserBundle::class.java)
  }

  /**
   * The JVM getter signature: no arguments and a java.util.List result, unlike the Collection that
   * the individuals getter returns.
   */
  override fun getSignature(): String {
    return "getAggregatedUsers()Ljava/util/List;"
  }
}
