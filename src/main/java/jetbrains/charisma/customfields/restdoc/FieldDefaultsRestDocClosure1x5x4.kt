/*
 * Unbound reference to StateBundleCustomFieldDefaults.defaultValues, so every call must be given a
 * defaults instance to read from.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundleCustomFieldDefaults

public
val FieldDefaultsRestDocClosure1x5x4 = StateBundleCustomFieldDefaults::defaultValues;
