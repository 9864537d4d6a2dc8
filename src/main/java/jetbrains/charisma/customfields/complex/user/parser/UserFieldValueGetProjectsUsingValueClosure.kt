package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal object UserFieldValueGetProjectsUsingValueClosure : MutablePropertyReference1() {
    override fun getName() = "project"

    override fun getSignature() = "getProject()Ljetbrains/youtrack/core/persistent/issue/XdProject;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdProjectCustomField::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdProjectCustomField).project

    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdProjectCustomField).project = (value as XdProject?)
    }
}
