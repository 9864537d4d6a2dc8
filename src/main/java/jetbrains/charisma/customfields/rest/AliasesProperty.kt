/*
 * Acts as a hand-built mutable property reference to CustomField.aliases, giving its name, JVM
 * getter descriptor and owner class, and reading or writing the value by casting the receiver.
 */
package jetbrains.charisma.customfields.rest

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.reflect.KDeclarationContainer

private object AliasesProperty : MutablePropertyReference1() {
    override val name: String get() = "aliases"

    override fun getSignature() = "getAliases()Ljava/lang/String;"

    override fun getOwner(): KDeclarationContainer = CustomField::class

    override fun get(receiver: Any?): Any? {
        return (receiver as CustomField).aliases
    }

    /**
     * A null or non-String value throws on the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CustomField).aliases = value as String
    }

}
