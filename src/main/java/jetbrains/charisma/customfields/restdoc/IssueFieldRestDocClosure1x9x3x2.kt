/*
 * Zero-argument function object that returns the VersionBundleElement class on each call, typed as
 * KClass of that element.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import kotlin.jvm.internal.Lambda
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x9x3x2 : Lambda<KClass<VersionBundleElement>>(0),
    (() -> KClass<VersionBundleElement>) {
    override fun invoke() = VersionBundleElement::class
}
