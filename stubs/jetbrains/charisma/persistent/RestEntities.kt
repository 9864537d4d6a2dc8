// Stand-in for the host's REST entities of issues and projects (jetbrains.charisma.persistent): gap REST
// entities over XdIssue / XdProject. The issue's custom fields (module types) are not offered here.
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.persistent.isAccessible

open class Issue : DatabaseEntity(), Secured {
    override val xdEntity by entityDelegate<XdIssue>()

    var summary by string()

    override fun canAccess(): Boolean = xdEntity.isAccessible(Operation.READ)
    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}

open class Project : DatabaseEntity(), Secured {
    override val xdEntity by entityDelegate<XdProject>()

    var name by string()
    var shortName by string()

    /** The project's custom fields (stored link "fields"). */
    var customFields: Collection<DatabaseEntity> by directed_many(DatabaseEntity::class).by("fields")

    override fun canAccess(): Boolean = xdEntity.isAccessible(Operation.READ)
    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}
