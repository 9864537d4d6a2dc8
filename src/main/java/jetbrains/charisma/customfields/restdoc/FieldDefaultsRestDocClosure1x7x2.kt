/*
 * Unbound reference to EnumBundleCustomFieldDefaults.bundle, so every call must be given a
 * defaults instance to read from.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults

public
val FieldDefaultsRestDocClosure1x7x2 = EnumBundleCustomFieldDefaults::bundle;
