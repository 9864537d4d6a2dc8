/*
 * Holds a lambda that takes no arguments and always returns true.
 */
package jetbrains.charisma.customfields.restdoc

internal val IssueFieldRestDocClosure1x4x4x4: () -> Boolean = { true }
