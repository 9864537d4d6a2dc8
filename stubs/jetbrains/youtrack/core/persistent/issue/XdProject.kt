// Stand-in for the host's project entity (jetbrains.youtrack.core.persistent.issue): name, short name,
// archived flag and its issues. The leader is an extension in jetbrains.youtrack.persistent.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PermissionRules
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

class XdProject(entity: Entity) : XdIssueFolder(entity) {
    companion object : XdNaturalEntityType<XdProject>("Project", LegacyStoreContainer)

    var name by xdRequiredStringProp()
    var shortName by xdRequiredStringProp()
    var archived by xdBooleanProp()
    /** The project's fields are kept in the order set by the administrator (else by name). */
    var fieldsSorted by xdBooleanProp()
    val issues by xdLink0_N(XdIssue::project)

    /** May [user] do [operation] on the project? Everybody may read it; only "root" may update it. */
    fun isAccessible(operation: Operation, user: XdUser? = xdLoggedInUserOrNull): Boolean =
        PermissionRules.isAccessible(user, operation, isIssue = false)
}
