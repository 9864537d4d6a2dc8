/*
 * Holds an unbound reference that reads color from a given BundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BundleElement

internal val BundleRestDocClosure1x1x10 = BundleElement::color
