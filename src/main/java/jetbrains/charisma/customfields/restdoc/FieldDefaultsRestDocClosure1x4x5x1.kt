/*
 * Singleton function object that takes no arguments, reads no state and returns true on every
 * call.
 */
package jetbrains.charisma.customfields.restdoc

public object FieldDefaultsRestDocClosure1x4x5x1: () -> Boolean {
    override fun invoke(): Boolean {
        return true;
    }
}
