/*
 * Zero-argument function object that returns the StateBundleElement class on each call, typed as
 * KClass of that element.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundleElement
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x5x3x2 : Lambda<KClass<StateBundleElement>>(0),
    (() -> KClass<StateBundleElement>) {
    override fun invoke() = StateBundleElement::class
}
