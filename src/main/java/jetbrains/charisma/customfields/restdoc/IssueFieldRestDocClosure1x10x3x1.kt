/*
 * Defines a no-argument lambda whose result is always true.
 */
package jetbrains.charisma.customfields.restdoc

internal val IssueFieldRestDocClosure1x10x3x1: () -> Boolean = { true }
