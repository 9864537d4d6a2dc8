/*
 * Holds memoized user sets per context, keyed by prototype entity id, then by a string derived
 * from projects.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.context.ContextData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.user.XdUser
import mu.KLogging

private typealias ProjectsToValues = HashMap<String, Set<XdUser>>

class CustomFieldsCache : ContextData {
    val prototypeToUsers = HashMap<EntityId, ProjectsToValues>()

    companion object : KLogging()
}
