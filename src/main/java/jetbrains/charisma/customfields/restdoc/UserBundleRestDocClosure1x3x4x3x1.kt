/*
 * Returns a fixed sample URI on the bundle collection, requesting id, name and aggregated users.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x3x4x3x1 : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user?fields=id,name,aggregatedUsers(id,login)"
}
