/*
 * Holds a reference to SingleOwnedIssueCustomField's value property, not a value read from it.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.SingleOwnedIssueCustomField

internal val IssueFieldRestDocClosure1x10x2 = SingleOwnedIssueCustomField::value
