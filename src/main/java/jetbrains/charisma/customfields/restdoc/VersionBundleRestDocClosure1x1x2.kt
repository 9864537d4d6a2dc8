/*
 * Exposes the VersionBundleElement.archived property reference so it can be used as a getter
 * function.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleElement

val VersionBundleRestDocClosure1x1x2 = VersionBundleElement::archived
