/*
 * Holds an unbound reference to value on DatabaseSingleValueIssueCustomField, with its type
 * argument star-projected.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField

internal val IssueFieldRestDocClosure1x4x5 = DatabaseSingleValueIssueCustomField<*>::value
