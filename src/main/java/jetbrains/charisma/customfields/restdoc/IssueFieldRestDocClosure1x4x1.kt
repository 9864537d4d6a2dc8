/*
 * Holds a lambda that ignores all state and returns the constant string
 * SingleValueIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

internal val IssueFieldRestDocClosure1x4x1: () -> String = { "SingleValueIssueCustomField" }
