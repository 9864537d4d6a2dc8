/*
 * Zero-argument function object that returns the BuildBundleElement class on each call, typed as
 * KClass of that element.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x6x3x2 : Lambda<KClass<BuildBundleElement>>(0),
    (() -> KClass<BuildBundleElement>) {
    override fun invoke() = BuildBundleElement::class
}
