/*
 * Returns a fixed sample address for fetching a single group of a bundle, using the same field
 * selection as the list sample.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x2x3x2x4x4x1 : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/groups/3-5?fields=name,id,usersCount,icon,allUsersGroup,teamForProject(name)"
    }
}
