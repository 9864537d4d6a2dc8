/*
 * A singleton Kotlin mutable property reference for an issue's project field, giving its name, JVM
 * getter signature and owning class, and reading or writing the field on a receiver passed in as
 * Any.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Property reference to XdIssue.project
internal object ParserUserFieldGetUsedValuesEmptyValueProjectsClosure : MutablePropertyReference1() {
    override val name: String
        get() = "project"

    override fun getSignature(): String = "getProject()Ljetbrains/youtrack/core/persistent/issue/XdProject;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdIssue::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdIssue).project

    /**
     * Both accessors cast without checking, so a receiver that is not an XdIssue, or a value that
     * is null or not an XdProject, fails with an exception.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssue).project = value as XdProject
    }
}
