/*
 * Acts as a hand-built mutable property reference to CustomField.isAutoAttached, giving its name,
 * JVM getter descriptor and owner class, and reading or writing the value by casting the receiver.
 */
package jetbrains.charisma.customfields.rest

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.reflect.KDeclarationContainer

private object IsAutoAttachedProperty : MutablePropertyReference1() {
    override val name: String get() = "isAutoAttached"

    override fun getSignature() = "isAutoAttached()Z"

    override fun getOwner(): KDeclarationContainer = CustomField::class

    override fun get(receiver: Any?): Any? {
        return (receiver as CustomField).isAutoAttached
    }

    /**
     * A null or non-Boolean value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CustomField).isAutoAttached = value as Boolean
    }

}
