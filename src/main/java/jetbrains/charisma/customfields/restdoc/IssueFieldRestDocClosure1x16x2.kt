/*
 * Unbound reference to MultiOwnedIssueCustomField.value; calling it needs a field instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.MultiOwnedIssueCustomField

val IssueFieldRestDocClosure1x16x2 = MultiOwnedIssueCustomField::value
