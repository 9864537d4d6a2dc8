/*
 * Exposes CustomField.ordinal as a mutable property reference, with its name, owner class and JVM
 * getter signature.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object CustomFieldRestDocClosure1x1x12 : MutablePropertyReference1() {
    override fun get(receiver: Any?): Any? {
        return (receiver as jetbrains.charisma.customfields.rest.CustomField).ordinal
    }

    override val name: String get() {
        return "ordinal"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(jetbrains.charisma.customfields.rest.CustomField::class.java)
    }

    /**
     * Accepts any Number and narrows it with toInt, so 3L sets 3 and 2.9 sets 2. A null value
     * fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as jetbrains.charisma.customfields.rest.CustomField).ordinal = (value as Number).toInt()
    }

    override fun getSignature(): String {
        return "getOrdinal()I"
    }
}
