/*
 * Exposes the bundle property of StateProjectCustomField as a mutable property reference, giving
 * its name, getter signature and owner class, and getting or setting the bundle on a receiver cast
 * to that class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object ProjectFieldRestDocClosure1x6x2 : MutablePropertyReference1() {
    override val name: String get() {
        return "bundle"
    }
    override fun getSignature(): String {
        return "getBundle()Ljetbrains/charisma/customfields/rest/Bundle;"
    }
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(StateProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as StateProjectCustomField).bundle
    }

    /**
     * The signature names Bundle as the type, but a written value must be a StateBundle or null,
     * or the cast throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as StateProjectCustomField).bundle = value as jetbrains.charisma.customfields.complex.state.StateBundle?
    }
}
