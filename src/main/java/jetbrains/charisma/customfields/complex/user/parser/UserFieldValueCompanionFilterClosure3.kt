package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueExtKt
import jetbrains.youtrack.persistent.voters

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueCompanionFilterClosure3 : PropertyReference1() {
    override fun getName() = "voters"

    override fun getSignature() = "getVoters(Ljetbrains/youtrack/core/persistent/issue/XdIssue;)Lkotlinx/dnq/query/XdMutableQuery;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinPackage(XdIssueExtKt::class.java, "charisma-customfields")

    override fun get(receiver: Any?): Any? = (receiver as XdIssue).voters
}
