/*
 * Returns a fixed sample address for listing a project's fields, for use in documentation.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x11x3x3x1 : () -> String {
    override fun invoke(): String {
        return "https://tracker.example/youtrack/api/admin/projects/0-0/fields"
    }
}
