/*
 * Exposes the defaultValues property of UserProjectCustomField as a mutable property reference,
 * reporting name, getter signature and owner class, and reading or writing the collection on a
 * receiver cast to that class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object ProjectFieldRestDocClosure1x4x4 : MutablePropertyReference1() {
    override val name: String get() {
        return "defaultValues"
    }
    override fun getSignature(): String {
        return "getDefaultValues()Ljava/util/Collection;"
    }
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(UserProjectCustomField::class.java)
    }

    override fun get(receiver: Any?): Any? {
        return (receiver as UserProjectCustomField).defaultValues
    }

    /**
     * Only the Collection type is checked here; element types are erased, so elements that are not
     * User pass this cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserProjectCustomField).defaultValues = value as Collection<jetbrains.charisma.persistence.user.User>
    }
}
