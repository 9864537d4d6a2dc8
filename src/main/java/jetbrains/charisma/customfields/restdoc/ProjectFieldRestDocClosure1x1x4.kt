/*
 * Works as a mutable Kotlin property reference to ProjectCustomField's project property. It gives
 * the property's name, getter signature and owning class, and gets or sets the value on a receiver
 * typed as Any.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Project
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object ProjectFieldRestDocClosure1x1x4 : MutablePropertyReference1() {
    override val name: String get() {
        return "project"
    }

    override fun getSignature(): String {
        // The signature names a no-argument getter that returns a Project.
        return "getProject()Ljetbrains/charisma/persistent/Project;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectCustomField).project
    }

    /**
     * A wrong receiver type, a non-Project value or a null value makes a cast throw.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as ProjectCustomField).project = value as Project
    }
}
