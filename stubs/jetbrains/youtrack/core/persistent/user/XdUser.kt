// Stand-in for the host's user entity (jetbrains.youtrack.core.persistent.user): login, full name, the
// banned/system/service flags, group membership and permission checks (rules in jetbrains.youtrack.core.security).
// The user with login "root" may do everything; "guest" is the anonymous user.
package jetbrains.youtrack.core.persistent.user

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.PermissionRules
import kotlinx.dnq.LinkDelegate
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.store.LinkRule
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/** A many-to-many link kept in step with its [opposite] many link (users of a group, groups of a user). */
internal fun <R : XdEntity, T : XdEntity> manyToMany(opposite: String) =
    LinkDelegate<R, XdMutableQuery<T>>(true, opposite, true, LinkRule(false, opposite, false, false, OnDeletePolicy.CLEAR, OnDeletePolicy.CLEAR))

class XdUser(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUser>("User", LegacyStoreContainer) {
        const val ROOT_LOGIN = "root"
        const val GUEST_LOGIN = "guest"

        fun findUser(login: String): XdUser? = query(XdUser::login eq login).firstOrNull()

        /** Every user, banned ones included. */
        val allUsers: XdQuery<XdUser> get() = all()

        @JvmName("allUsersQuery")
        fun getAllUsers(): XdQuery<XdUser> = all()

        /** The anonymous user, created on first use. */
        val guest: XdUser get() = findOrCreate(GUEST_LOGIN, "Guest")

        fun findOrCreate(login: String, fullName: String): XdUser =
            findUser(login) ?: new { this.login = login; this.fullName = fullName }
    }

    var login by xdRequiredStringProp()
    var email by xdStringProp()
    var isSystem by xdBooleanProp()
    var isService by xdBooleanProp()
    val groups: XdMutableQuery<XdUserGroup> by manyToMany("users")

    /** Stored under "fullName" and "name" (both are queried and sorted by). */
    var fullName: String
        get() = entity.getProperty("fullName") as String? ?: login
        set(value) {
            PrimitiveAssociationSemantics.set(entity, "fullName", value)
            PrimitiveAssociationSemantics.set(entity, "name", value)
        }
    val name: String get() = fullName

    /** The name shown to other users: the full name, else the login. */
    val visibleName: String get() = fullName.ifBlank { login }

    /** Stored under "banned" and "isBanned" (both are queried). */
    var banned: Boolean
        get() = entity.getProperty("banned") == true
        set(value) {
            PrimitiveAssociationSemantics.set(entity, "banned", value)
            PrimitiveAssociationSemantics.set(entity, "isBanned", value)
        }
    val isBanned: Boolean get() = banned

    val isGuest: Boolean get() = login == GUEST_LOGIN
    val isRoot: Boolean get() = login == ROOT_LOGIN

    fun isInGroup(group: XdUserGroup): Boolean = group.allUsersGroup || group.users.contains(this)

    fun hasPermission(permission: Permission): Boolean = PermissionRules.isGranted(this, permission)

    fun hasPermissionInProject(permission: Permission, project: XdProject): Boolean =
        PermissionRules.isGranted(this, permission, project)
}
