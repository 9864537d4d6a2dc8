/*
 * Unbound reference to MultiUserIssueCustomField.value; calling it needs a field instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.MultiUserIssueCustomField

val IssueFieldRestDocClosure1x18x2 = MultiUserIssueCustomField::value
