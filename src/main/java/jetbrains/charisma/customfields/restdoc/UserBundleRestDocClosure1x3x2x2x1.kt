/*
 * Returns a fixed sample URI listing user bundles with nested fields; the escaped dollar keeps
 * $top literal instead of a string template.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x3x2x2x1 : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user?fields=name,id,isUpdateable,individuals(login,id,name),groups(name,id),aggregatedUsers(name,id,login)&amp;\$top=2"
}
