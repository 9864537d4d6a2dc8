/*
 * Exposes the defaultValues property of BuildProjectCustomField as a mutable property reference,
 * with name, getter signature and owner class, and reads or replaces the collection on a receiver
 * cast to that class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object ProjectFieldRestDocClosure1x5x4 : MutablePropertyReference1() {
    override val name: String get() {
        return "defaultValues"
    }
    override fun getSignature(): String {
        return "getDefaultValues()Ljava/util/Collection;"
    }
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BuildProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as BuildProjectCustomField).defaultValues
    }

    /**
     * Only the Collection type is checked; erased element types mean items that are not
     * BuildBundleElement are not rejected here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as BuildProjectCustomField).defaultValues = value as Collection<jetbrains.charisma.customfields.complex.build.BuildBundleElement>
    }
}
