/*
 * Unbound reference to VersionBundleCustomFieldDefaults.bundle, so every call must be given a
 * defaults instance to read from.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionBundleCustomFieldDefaults

public
val FieldDefaultsRestDocClosure1x6x2 = VersionBundleCustomFieldDefaults::bundle;
