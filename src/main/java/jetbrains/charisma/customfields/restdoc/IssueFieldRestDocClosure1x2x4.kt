/*
 * Holds an unbound reference to SimpleIssueCustomField's value property; the caller passes the
 * instance.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField

internal val IssueFieldRestDocClosure1x2x4 = SimpleIssueCustomField::value
