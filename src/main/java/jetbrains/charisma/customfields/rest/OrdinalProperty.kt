/*
 * Acts as a hand-built mutable property reference to CustomField.ordinal, giving its name, JVM
 * int-getter descriptor and owner class, and reading or writing the value by casting the receiver.
 */
package jetbrains.charisma.customfields.rest

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.reflect.KDeclarationContainer

private object OrdinalProperty : MutablePropertyReference1() {
    override val name: String get() = "ordinal"

    override fun getSignature() = "getOrdinal()I"

    override fun getOwner(): KDeclarationContainer = CustomField::class

    override fun get(receiver: Any?): Any? {
        return (receiver as CustomField).ordinal
    }

    /**
     * Any Number is accepted and narrowed with toInt, so 3L stores 3 and 2.7 stores 2. A null or
     * non-numeric value throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CustomField).ordinal = (value as Number).toInt()
    }

}
