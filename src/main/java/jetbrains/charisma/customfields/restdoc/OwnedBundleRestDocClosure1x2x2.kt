/*
 * Exposes the owner property reference of owned bundle elements as an accessor.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement

internal val OwnedBundleRestDocClosure1x2x2 = OwnedBundleElement::owner
