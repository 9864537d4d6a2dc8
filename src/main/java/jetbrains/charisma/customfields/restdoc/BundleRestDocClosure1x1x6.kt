/*
 * Holds an unbound reference that reads description from a given BundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BundleElement

internal val BundleRestDocClosure1x1x6 = BundleElement::description
