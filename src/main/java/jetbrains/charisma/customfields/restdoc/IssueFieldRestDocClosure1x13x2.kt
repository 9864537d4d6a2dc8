/*
 * Unbound reference to the value property of MultiBuildIssueCustomField, callable with an instance
 * as receiver.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.MultiBuildIssueCustomField

internal val IssueFieldRestDocClosure1x13x2 = MultiBuildIssueCustomField::value
