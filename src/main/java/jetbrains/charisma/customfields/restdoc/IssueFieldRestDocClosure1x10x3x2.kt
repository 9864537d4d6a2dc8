/*
 * Supplies a no-argument lambda that returns the KClass object for OwnedBundleElement each time it
 * is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import kotlin.reflect.KClass

internal val IssueFieldRestDocClosure1x10x3x2: () -> KClass<OwnedBundleElement> = { OwnedBundleElement::class }
