/*
 * A singleton no-argument function that returns the EnumBundleElement class reference, typed
 * exactly so callers need no cast.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x11x3x2 : () -> KClass<EnumBundleElement> {
    override fun invoke(): KClass<EnumBundleElement> = EnumBundleElement::class
}
