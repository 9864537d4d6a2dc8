package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueCommentKt
import jetbrains.youtrack.persistent.reactions

import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueCompanionMatchesIssueClosure2 : PropertyReference1() {
    override fun getName() = "reactions"

    override fun getSignature() = "getReactions(Ljetbrains/youtrack/persistent/XdIssueComment;)Lkotlinx/dnq/query/XdMutableQuery;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinPackage(XdIssueCommentKt::class.java, "charisma-customfields")

    override fun get(receiver: Any?): Any? = (receiver as XdIssueComment).reactions
}
