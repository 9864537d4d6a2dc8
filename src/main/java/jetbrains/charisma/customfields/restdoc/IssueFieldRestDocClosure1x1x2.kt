/*
 * Holds a reference to IssueCustomField's name property, not a name itself.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.customfields.IssueCustomField

internal val IssueFieldRestDocClosure1x1x2 = IssueCustomField::name
