package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueCompanionFilterClosure4 : PropertyReference1() {
    override fun getName() = "permittedUser"

    override fun getSignature() = "getPermittedUser()Lkotlinx/dnq/query/XdMutableQuery;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdIssue::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdIssue).permittedUser
}
