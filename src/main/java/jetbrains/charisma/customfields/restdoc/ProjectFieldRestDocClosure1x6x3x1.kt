/*
 * A no-argument function whose invoke returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

internal object ProjectFieldRestDocClosure1x6x3x1 : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
