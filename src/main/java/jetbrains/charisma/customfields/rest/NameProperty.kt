/*
 * Acts as a hand-built mutable property reference to CustomField.name, giving its name, JVM getter
 * descriptor and owner class, and reading or writing the value by casting the receiver.
 */
package jetbrains.charisma.customfields.rest

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.reflect.KDeclarationContainer

private object NameProperty : MutablePropertyReference1() {
    override val name: String get() = "name"

    override fun getSignature() = "getName()Ljava/lang/String;"

    override fun getOwner(): KDeclarationContainer = CustomField::class

    override fun get(receiver: Any?): Any? {
        return (receiver as CustomField).name
    }

    /**
     * A null or non-String value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CustomField).name = value as String
    }

}
