/*
 * Exposes a reference to OwnedBundle's values member without reading any bundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedBundle

val OwnedBundleRestDocClosure1x1x2 = OwnedBundle::values
