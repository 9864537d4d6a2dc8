/*
 * Holds a lambda that takes no arguments and always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal val IssueFieldRestDocClosure1x2x5x1: () -> Boolean = { true }
