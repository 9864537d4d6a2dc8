package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueCompanionFilterClosure2 : MutablePropertyReference1() {
    override fun getName() = "updatedBy"

    override fun getSignature() = "getUpdatedBy()Ljetbrains/youtrack/core/persistent/user/XdUser;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdIssue::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdIssue).updatedBy

    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssue).updatedBy = (value as XdUser?)
    }
}
