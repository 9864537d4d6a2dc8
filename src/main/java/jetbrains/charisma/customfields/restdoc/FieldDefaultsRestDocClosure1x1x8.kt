/*
 * Unbound reference to CustomFieldDefaults.parent; calling it on an instance reads that property.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults

val FieldDefaultsRestDocClosure1x1x8 = CustomFieldDefaults::parent
