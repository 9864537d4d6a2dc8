/*
 * Exposes the mutable value property of SingleUserIssueCustomField as a property reference object,
 * so generic code can read or write it with any field as receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.SingleUserIssueCustomField
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.jvm.internal.MutablePropertyReference1

internal object IssueFieldRestDocClosure1x7x2 : MutablePropertyReference1() {
    override fun getOwner() = SingleUserIssueCustomField::class

    override val name get() = "value"

    override fun getSignature() = "getValue()Ljetbrains/youtrack/gaprest/db/DatabaseEntity;"

    override fun get(receiver: Any?) = (receiver as SingleUserIssueCustomField).value

    /**
     * Accepts only a User or null, although the signature reports a DatabaseEntity getter; a
     * receiver or value of any other type fails its cast with ClassCastException.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as SingleUserIssueCustomField).value = value as jetbrains.charisma.persistence.user.User?
    }
}
