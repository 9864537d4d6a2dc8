/*
 * Returns a fixed JSON sample request body that names the group by its id.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x2x3x2x5x3x2 : () -> String {
    override fun invoke(): String {
        return "{ \"id\" : \"3-5\" }"
    }
}
