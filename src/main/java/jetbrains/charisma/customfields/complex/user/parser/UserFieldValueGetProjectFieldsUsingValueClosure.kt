package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueGetProjectFieldsUsingValueClosure : PropertyReference1() {
    override fun getName() = "aggregatedUsers"

    override fun getSignature() = "getAggregatedUsers()Lkotlinx/dnq/query/XdMutableQuery;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdUsersBundle::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdUsersBundle).aggregatedUsers
}
