package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueGetProjectFieldsUsingValueClosure2 : MutablePropertyReference1() {
    override fun getName() = "containsAllUsersGroup"

    override fun getSignature() = "getContainsAllUsersGroup()Z"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdUsersBundle::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdUsersBundle).containsAllUsersGroup

    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdUsersBundle).containsAllUsersGroup = (value as Boolean)
    }
}
