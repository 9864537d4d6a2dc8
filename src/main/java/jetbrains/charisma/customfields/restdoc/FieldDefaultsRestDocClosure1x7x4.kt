/*
 * Wraps the defaultValues property of EnumBundleCustomFieldDefaults in a mutable property
 * reference object. Code that handles property references can read or write this property through
 * it, given an untyped receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Reference to EnumBundleCustomFieldDefaults::defaultValues
internal object FieldDefaultsRestDocClosure1x7x4 : MutablePropertyReference1() {
    override val name: String
        get() = "defaultValues"

    /**
     * JVM getter name and descriptor, which declare a java.util.Collection return type.
     */
    override fun getSignature(): String = "getDefaultValues()Ljava/util/Collection;"

    override fun getOwner(): KDeclarationContainer =
            Reflection.getOrCreateKotlinClass(EnumBundleCustomFieldDefaults::class.java)

    /**
     * A receiver of another type, or null, fails the cast instead of being read.
     */
    override fun get(receiver: Any?): Any? =
            (receiver as EnumBundleCustomFieldDefaults).defaultValues

    /**
     * Only the collection type is checked at runtime; the EnumBundleElement element type is
     * erased, and a null value fails the non-null cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EnumBundleCustomFieldDefaults).defaultValues = value as MutableCollection<jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement>
    }
}
