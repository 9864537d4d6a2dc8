/*
 * Zero-argument function object whose invoke always returns true, whatever the caller.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

internal object IssueFieldRestDocClosure1x5x3x1 : Lambda<Boolean>(0), (() -> Boolean) {
    override fun invoke() = true
}
