package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueCompanionMatchesIssueClosure : MutablePropertyReference1() {
    override fun getName() = "author"

    override fun getSignature() = "getAuthor()Ljetbrains/youtrack/core/persistent/user/XdUser;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdIssueComment::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdIssueComment).author

    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssueComment).author = (value as XdUser?)
    }
}
