/*
 * Returns a fixed sample address for the add-group request, identical to the address in the
 * list-groups sample.
 */
package jetbrains.charisma.customfields.restdoc

internal object UserBundleRestDocClosure1x2x3x2x5x3x1 : () -> String {
    override fun invoke(): String {
        return "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/groups?fields=name,id,usersCount,icon,allUsersGroup,teamForProject(name)"
    }
}
