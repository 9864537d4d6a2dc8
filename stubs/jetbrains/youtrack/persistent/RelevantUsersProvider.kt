// Stand-in for the host's source of users relevant to an entity, e.g. for mentions and assignee suggestions
// (jetbrains.youtrack.persistent).
package jetbrains.youtrack.persistent

import kotlinx.dnq.XdEntity

interface RelevantUsersProvider<T : XdEntity> {
    /** The entity type name this provider is for. */
    val entityType: String

    fun extractProject(container: T): XdProject

    fun extractUsers(container: T): MutableList<XdUser>

    fun isAccessible(container: T, user: XdUser): Boolean
}
