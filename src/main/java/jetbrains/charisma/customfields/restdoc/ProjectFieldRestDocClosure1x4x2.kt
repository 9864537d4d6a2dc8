/*
 * Exposes the bundle property of UserProjectCustomField as a mutable property reference: name,
 * getter signature and owner class describe it, while get and set cast the receiver to that class
 * and read or replace its bundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.complex.user.UserProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object ProjectFieldRestDocClosure1x4x2 : MutablePropertyReference1() {
    override val name: String get() {
        return "bundle"
    }
    override fun getSignature(): String {
        return "getBundle()Ljetbrains/charisma/customfields/complex/user/UserBundle;"
    }
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(UserProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as UserProjectCustomField).bundle
    }

    /**
     * The value must be a UserBundle or null, and the receiver a UserProjectCustomField, or a cast
     * throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserProjectCustomField).bundle = value as UserBundle?
    }
}
