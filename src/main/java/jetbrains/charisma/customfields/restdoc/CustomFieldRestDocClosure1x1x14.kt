/*
 * Exposes CustomField.aliases as a mutable property reference that gives reflective get, set,
 * name, owner and getter signature.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object CustomFieldRestDocClosure1x1x14 : MutablePropertyReference1() {
    override fun get(receiver: Any?): Any? {
        return (receiver as jetbrains.charisma.customfields.rest.CustomField).aliases
    }

    override val name: String get() {
        return "aliases"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(jetbrains.charisma.customfields.rest.CustomField::class.java)
    }

    /**
     * The value must already be a String. A null or any other type fails the cast, and so does a
     * receiver that is not a CustomField.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as jetbrains.charisma.customfields.rest.CustomField).aliases = value as String
    }

    override fun getSignature(): String {
        return "getAliases()Ljava/lang/String;"
    }
}
