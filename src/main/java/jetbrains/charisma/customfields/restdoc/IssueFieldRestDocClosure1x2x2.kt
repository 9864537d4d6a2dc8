/*
 * Unbound reference to SimpleIssueCustomField.projectCustomField; invoking it requires a field
 * instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField

val IssueFieldRestDocClosure1x2x2 = SimpleIssueCustomField::projectCustomField
