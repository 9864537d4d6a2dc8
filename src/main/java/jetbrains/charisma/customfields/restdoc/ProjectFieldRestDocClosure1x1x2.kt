/*
 * Works as a mutable Kotlin property reference to ProjectCustomField's field property. It reports
 * the property's name, getter signature and owner class, and reads or writes the property on a
 * receiver passed as Any.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object ProjectFieldRestDocClosure1x1x2 : MutablePropertyReference1() {
    override val name: String get() {
        return "field"
    }

    override fun getSignature(): String {
        // The signature names a no-argument getter that returns a CustomField.
        return "getField()Ljetbrains/charisma/customfields/rest/CustomField;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectCustomField).field
    }

    /**
     * Either cast throws if the receiver or value has the wrong type, and a null value also fails
     * the non-null cast to CustomField.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ProjectCustomField).field = value as CustomField
    }
}
