/*
 * Holds an unbound reference to DateIssueCustomField's value property; the caller passes the
 * instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.simple.integer.DateIssueCustomField

internal val IssueFieldRestDocClosure1x3x2 = DateIssueCustomField::value
