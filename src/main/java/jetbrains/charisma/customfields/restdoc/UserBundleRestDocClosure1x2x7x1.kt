/*
 * Zero-argument supplier that always returns true, used as a fixed flag value.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x7x1: Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean = true
}
