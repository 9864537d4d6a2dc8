/*
 * A reflective, writable property reference to the individuals property of UserBundle. Reads and
 * writes take an untyped receiver and cast it to UserBundle, so a receiver of any other type makes
 * the cast throw.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

object UserBundleRestDocClosure1x2x4 : MutablePropertyReference1() {
    override fun get(receiver: Any?): Any? {
        return (receiver as UserBundle).individuals
    }

    override val name: String get() {
        return "individuals"
    }

    /**
     * The new value is cast to a collection before assignment, so a value of a non-collection type
     * throws here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as UserBundle).individuals = value as Collection<Nothing>
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(UserBundle::class.java)
    }

    /**
     * The JVM getter signature: no arguments, and a java.util.Collection result.
     */
    override fun getSignature(): String {
        return "getIndividuals()Ljava/util/Collection;"
    }
}
