/*
 * Parameterless function object that returns EnumBundleElement's KClass on every call and holds no
 * state.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import kotlin.reflect.KClass

object IssueFieldRestDocClosure1x17x3x2: ()-> KClass<EnumBundleElement> {
    override fun invoke(): KClass<EnumBundleElement> = EnumBundleElement::class
}
