/*
 * Exposes the bundle property of BuildProjectCustomField as a mutable property reference, giving
 * its name, getter signature and owner class, and getting or setting the bundle on a receiver cast
 * to that class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object ProjectFieldRestDocClosure1x5x2 : MutablePropertyReference1() {
    override val name: String get() {
        return "bundle"
    }
    override fun getSignature(): String {
        return "getBundle()Ljetbrains/charisma/customfields/rest/Bundle;"
    }
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BuildProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as BuildProjectCustomField).bundle
    }

    /**
     * The signature names Bundle as the type, but a written value must be a BuildBundle or null,
     * or the cast throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as BuildProjectCustomField).bundle = value as jetbrains.charisma.customfields.complex.build.BuildBundle?
    }
}
