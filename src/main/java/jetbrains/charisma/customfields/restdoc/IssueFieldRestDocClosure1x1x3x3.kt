/*
 * Defines a parameterless lambda whose every invocation yields true.
 */
package jetbrains.charisma.customfields.restdoc

internal val IssueFieldRestDocClosure1x1x3x3: () -> Boolean = { true }
