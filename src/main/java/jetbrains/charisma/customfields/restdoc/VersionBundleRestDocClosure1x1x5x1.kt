/*
 * A lambda with no parameters that returns true on every call.
 */
package jetbrains.charisma.customfields.restdoc

internal val VersionBundleRestDocClosure1x1x5x1: () -> Boolean = { true }
