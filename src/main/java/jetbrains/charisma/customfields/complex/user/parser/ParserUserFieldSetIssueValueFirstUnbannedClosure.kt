/*
 * Exposes a user's banned flag as a reusable mutable property reference that gives its name,
 * getter signature and owning class, and reads or writes the flag through casts.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Property reference to XdUser.banned
internal object ParserUserFieldSetIssueValueFirstUnbannedClosure : MutablePropertyReference1() {
    override val name: String
        get() = "banned"

    override fun getSignature(): String = "getBanned()Z"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(XdUser::class.java)

    override fun get(receiver: Any?): Any? = (receiver as XdUser).banned

    /**
     * The value is cast to Boolean, so null or any non-Boolean value fails with an exception.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdUser).banned = value as Boolean
    }
}
