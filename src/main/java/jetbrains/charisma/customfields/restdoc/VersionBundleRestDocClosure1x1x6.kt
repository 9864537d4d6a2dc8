/*
 * Stores an internal reference to VersionBundleElement's released property for use within this
 * package.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleElement

internal val VersionBundleRestDocClosure1x1x6 = VersionBundleElement::released
