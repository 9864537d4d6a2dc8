/*
 * Unbound reference to MultiVersionIssueCustomField.value; calling it needs a field instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.MultiVersionIssueCustomField

val IssueFieldRestDocClosure1x15x2 = MultiVersionIssueCustomField::value
