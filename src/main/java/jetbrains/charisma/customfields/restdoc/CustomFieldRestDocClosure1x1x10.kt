/*
 * Exposes CustomField.isDisplayedInIssueList as a readable and writable property reference.
 * Documentation code can get, set and name the property through it without calling it directly.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object CustomFieldRestDocClosure1x1x10 : MutablePropertyReference1() {
    override fun get(receiver: Any?): Any? {
        return (receiver as jetbrains.charisma.customfields.rest.CustomField).isDisplayedInIssueList
    }

    override val name: String get() {
        return "isDisplayedInIssueList"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(jetbrains.charisma.customfields.rest.CustomField::class.java)
    }

    /**
     * Both receiver and value are cast without checks, so a receiver that is not a CustomField, or
     * a null or non-Boolean value, throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as jetbrains.charisma.customfields.rest.CustomField).isDisplayedInIssueList = value as Boolean
    }

    override fun getSignature(): String {
        return "isDisplayedInIssueList()Z"
    }
}
