/*
 * Returns fixed example text: make the field private by default and not empty.
 */
package jetbrains.charisma.customfields.restdoc

internal object CustomFieldRestDocClosure1x1x17x2x3x3x1 : () -> String {
    override operator fun invoke(): String =
            "Let's make the field private by default. Let's also set that it cannot be empty."
}
