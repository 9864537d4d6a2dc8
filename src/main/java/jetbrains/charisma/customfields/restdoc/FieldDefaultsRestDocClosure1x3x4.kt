/*
 * Unbound reference to UserCustomFieldDefaults.defaultValues; calling it on an instance reads that
 * property.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserCustomFieldDefaults

val FieldDefaultsRestDocClosure1x3x4 = UserCustomFieldDefaults::defaultValues
