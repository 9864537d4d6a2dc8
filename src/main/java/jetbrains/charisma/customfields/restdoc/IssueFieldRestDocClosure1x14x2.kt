/*
 * Unbound reference to the value property of MultiGroupIssueCustomField, callable with an instance
 * as receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.group.MultiGroupIssueCustomField

internal val IssueFieldRestDocClosure1x14x2 = MultiGroupIssueCustomField::value
