/*
 * Unbound reference to MultiEnumIssueCustomField.value; calling it needs a field instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.MultiEnumIssueCustomField

val IssueFieldRestDocClosure1x17x2 = MultiEnumIssueCustomField::value
