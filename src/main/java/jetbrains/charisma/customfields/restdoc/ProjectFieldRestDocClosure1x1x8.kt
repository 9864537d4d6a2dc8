/*
 * Works as a mutable Kotlin property reference to ProjectCustomField's emptyFieldText. It gives
 * the property's name, getter signature and owning class, and gets or sets the text on a receiver
 * passed as Any.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object ProjectFieldRestDocClosure1x1x8 : MutablePropertyReference1() {
    override val name: String get() {
        return "emptyFieldText"
    }

    override fun getSignature(): String {
        // The signature names a no-argument getter that returns java.lang.String.
        return "getEmptyFieldText()Ljava/lang/String;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectCustomField).emptyFieldText
    }

    /**
     * A receiver that is not a ProjectCustomField, or a value that is not a String, makes the cast
     * throw, and a null value does too.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ProjectCustomField).emptyFieldText = value as String
    }
}
