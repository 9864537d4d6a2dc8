/*
 * A singleton no-argument function that returns the BuildBundleElement class reference, typed
 * exactly so callers need no cast.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x13x3x2 : () -> KClass<BuildBundleElement> {
    override fun invoke(): KClass<BuildBundleElement> = BuildBundleElement::class
}
