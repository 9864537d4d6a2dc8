/*
 * Wraps the defaultValues property of OwnedBundleCustomFieldDefaults in a mutable property
 * reference object. Code working with property references can read or write this collection
 * through it, given an untyped receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleCustomFieldDefaults
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Reference to OwnedBundleCustomFieldDefaults::defaultValues
internal object FieldDefaultsRestDocClosure1x8x4 : MutablePropertyReference1() {
    override val name: String
        get() = "defaultValues"

    /**
     * JVM getter name and descriptor, which declare a java.util.Collection return type.
     */
    override fun getSignature(): String = "getDefaultValues()Ljava/util/Collection;"

    override fun getOwner(): KDeclarationContainer =
            Reflection.getOrCreateKotlinClass(OwnedBundleCustomFieldDefaults::class.java)

    /**
     * A receiver of another type, or null, fails the cast.
     */
    override fun get(receiver: Any?): Any? =
            (receiver as OwnedBundleCustomFieldDefaults).defaultValues

    /**
     * Only the collection type is checked at runtime; the OwnedBundleElement element type is
     * erased, and a null value fails the non-null cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as OwnedBundleCustomFieldDefaults).defaultValues = value as MutableCollection<jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement>
    }
}
