/*
 * Holds an unbound reference reading localizedName from a LocalizableBundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement

internal val BundleRestDocClosure1x2x2 = LocalizableBundleElement::localizedName
