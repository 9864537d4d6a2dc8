// Stand-in for the host's issue folder (jetbrains.youtrack.core.persistent.issue): the common supertype of
// the things a search can be scoped to; here only projects are folders.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity

abstract class XdIssueFolder(entity: Entity) : XdEntity(entity)
