/*
 * Exposes CustomField.fieldDefaults as a read-only property reference. It offers get, name, owner
 * and signature, but it has no setter, so the property cannot be assigned through it.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object CustomFieldRestDocClosure1x1x16 : PropertyReference1() {
    override fun get(receiver: Any?): Any? {
        return (receiver as jetbrains.charisma.customfields.rest.CustomField).fieldDefaults
    }

    override val name: String get() {
        return "fieldDefaults"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(jetbrains.charisma.customfields.rest.CustomField::class.java)
    }

    /**
     * JVM descriptor of the getter: it takes no arguments and returns a CustomFieldDefaults
     * object.
     */
    override fun getSignature(): String {
        return "getFieldDefaults()Ljetbrains/charisma/customfields/rest/CustomFieldDefaults;"
    }
}
