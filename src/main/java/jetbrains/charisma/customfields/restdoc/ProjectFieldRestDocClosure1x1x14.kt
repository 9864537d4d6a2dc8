/*
 * Works as a read-only Kotlin property reference to ProjectCustomField's hasRunningJob. Its name,
 * JVM getter signature and owner class identify the property, and get reads the value from a
 * receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object ProjectFieldRestDocClosure1x1x14 : PropertyReference1() {
    override val name: String get() {
        return "hasRunningJob"
    }

    override fun getSignature(): String {
        return "getHasRunningJob()Z"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProjectCustomField::class.java)
    }

    /**
     * The cast throws ClassCastException if the receiver is not a ProjectCustomField.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as ProjectCustomField).getHasRunningJob()
    }
}
