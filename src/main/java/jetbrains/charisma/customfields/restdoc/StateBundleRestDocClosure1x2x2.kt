/*
 * Acts as a reflective, mutable reference to the values property of StateBundle, so code holding a
 * property reference can read or replace a bundle's collection of states.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundle
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object StateBundleRestDocClosure1x2x2 : MutablePropertyReference1() {
  override val name: String
    get() = "values"

  override fun getSignature(): String = "getValues()Ljava/util/Collection;"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(StateBundle::class.java)

  /**
   * Both get and set cast the receiver, so any receiver that is not a StateBundle throws
   * ClassCastException.
   */
  override fun get(receiver: Any?): Any? = (receiver as StateBundle).values

  @Suppress("UNCHECKED_CAST")
  override fun set(receiver: Any?, value: Any?) {
    (receiver as StateBundle).values = value as Collection<Nothing>
  }
}
