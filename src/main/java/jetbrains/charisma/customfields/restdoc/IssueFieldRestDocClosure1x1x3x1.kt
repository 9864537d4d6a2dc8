/*
 * Defines a no-argument lambda that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal val IssueFieldRestDocClosure1x1x3x1: () -> Boolean = { true }
