/*
 * Wraps the bundle property of OwnedBundleCustomFieldDefaults in a mutable property reference
 * object. Callers holding only an untyped receiver can read or replace the bundle through get and
 * set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundle
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Reference to OwnedBundleCustomFieldDefaults::bundle
internal object FieldDefaultsRestDocClosure1x8x2 : MutablePropertyReference1() {
    override val name: String
        get() = "bundle"

    /**
     * JVM getter name and descriptor, which declare an OwnedBundle return type.
     */
    override fun getSignature(): String =
            "getBundle()Ljetbrains/charisma/customfields/complex/ownedField/OwnedBundle;"

    override fun getOwner(): KDeclarationContainer =
            Reflection.getOrCreateKotlinClass(OwnedBundleCustomFieldDefaults::class.java)

    /**
     * A receiver that is not an OwnedBundleCustomFieldDefaults, or is null, fails the cast.
     */
    override fun get(receiver: Any?): Any? =
            (receiver as OwnedBundleCustomFieldDefaults).bundle

    /**
     * OwnedBundle is a non-null type here, so a null value throws at the cast instead of clearing
     * the bundle.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as OwnedBundleCustomFieldDefaults).bundle = value as OwnedBundle
    }
}
