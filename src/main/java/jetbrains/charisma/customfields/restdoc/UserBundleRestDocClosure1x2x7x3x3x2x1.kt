/*
 * Returns a fixed sample URI requesting one bundle's aggregated users with name and id.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x2x7x3x3x2x1 : () -> String {
    override fun invoke() = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-20/aggregatedUsers?fields=name,id"
}
