/*
 * Stateless parameterless function object whose every call returns OwnedBundleElement's KClass,
 * usable as a type token.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import kotlin.reflect.KClass

object IssueFieldRestDocClosure1x16x3x2: ()-> KClass<OwnedBundleElement> {
    override fun invoke(): KClass<OwnedBundleElement> = OwnedBundleElement::class
}
