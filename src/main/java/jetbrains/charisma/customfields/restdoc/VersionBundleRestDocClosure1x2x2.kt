/*
 * Stores an internal reference to VersionBundle's values property for use within this package.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundle

internal val VersionBundleRestDocClosure1x2x2 = VersionBundle::values
