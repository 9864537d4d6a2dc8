/*
 * Unbound reference to BuildBundleCustomFieldDefaults.defaultValues, so every call must be given a
 * defaults instance to read from.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleCustomFieldDefaults

public
val FieldDefaultsRestDocClosure1x4x4 = BuildBundleCustomFieldDefaults::defaultValues;
