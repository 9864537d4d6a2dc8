/*
 * Holds a reference to SingleEnumIssueCustomField's value property, not any field's value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.SingleEnumIssueCustomField

internal val IssueFieldRestDocClosure1x11x2 = SingleEnumIssueCustomField::value
