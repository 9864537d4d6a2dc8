/*
 * Unbound reference to projectCustomField on DatabaseMultiValueIssueCustomField, accepting any
 * type argument through the star projection.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField

internal val IssueFieldRestDocClosure1x12x3 = DatabaseMultiValueIssueCustomField<*>::projectCustomField
