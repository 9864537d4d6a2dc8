/*
 * Returns a fixed sample URI addressing one bundle by ID and requesting its id, name, aggregated
 * users and groups.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x3x5x4x2 : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-20?fields=id,name,aggregatedUsers(id,login),groups(name,id)"
}
