/*
 * A no-argument function that returns a constant sample request URL. The backslash keeps the
 * dollar sign literal instead of starting a string template.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x11x2x2x1 : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/projects/0-0/fields?\$top=5&amp;fields=field(aliases,isAutoAttached,isUpdateable,name,id),canBeEmpty,isPublic,id"
    }
}
