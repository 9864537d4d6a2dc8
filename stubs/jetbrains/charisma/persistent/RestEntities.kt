// Stand-in for the host's REST entities of issues and projects (jetbrains.charisma.persistent): gap REST
// entities over XdIssue / XdProject. An issue's custom fields and a project's fields are served by the module
// (the issue-fields plug-in, the project-fields resource).
package jetbrains.charisma.persistent

import jetbrains.charisma.customfields.rest.ProjectFieldsResourceFactory
import jetbrains.charisma.customfields.rest.wrapProjectField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistence.customfields.IssueFieldsPlugin
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.ManyDelegate
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.PropertyKind
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.string
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusAccess
import jetbrains.youtrack.gaprest.db.helpers.LinkCollection
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.isAccessible
import kotlin.reflect.KProperty1

private val issueFieldsPlugin get() = ServiceLocator.getBean("issueFieldsPlugin") as IssueFieldsPlugin

/** The issue's custom fields as the issue-fields plug-in serves them. */
private object IssueFieldsResourceFactory : ResourceFactory {
    override fun getSubResource(parent: Any, property: KProperty1<*, *>, meta: MetaData<*, *>?): Any? =
        issueFieldsPlugin.getResourceFactory().getSubResource(parent, property, meta)
}

open class Issue : DatabaseEntity(), Secured {
    override val xdEntity by entityDelegate<XdIssue>()

    var summary by string()
    var project by directed(Project::class)

    var customFields: List<IssueCustomField> by Delegate<Any, List<IssueCustomField>>(PropertyMetaData(kind = PropertyKind.CUSTOM),
        { issueFieldsPlugin.getIssueFields(it as Issue) }, { e, v -> issueFieldsPlugin.setIssueFields(e as Issue, v) })
        .resource(IssueFieldsResourceFactory)

    override fun canAccess(): Boolean = xdEntity.isAccessible(Operation.READ)
    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}

open class Project : DatabaseEntity(), Secured {
    override val xdEntity by entityDelegate<XdProject>()

    var name by string()
    var shortName by string()

    /** The project's custom fields (stored link "fields"), each as the REST class of its type. */
    var customFields: Collection<DatabaseEntity> by ManyDelegate<DatabaseEntity>(PropertyMetaData(kind = PropertyKind.MANY, dbName = "fields"),
        { e -> object : LinkCollection<DatabaseEntity>(e as DatabaseEntity, "fields", DatabaseEntity::class) {
            override fun wrapEntity(entity: jetbrains.exodus.entitystore.Entity): DatabaseEntity = wrapProjectField(entity)
        } }, { e, v -> XodusAccess.setMany((e as DatabaseEntity).xdEntity, "fields", v.toList()) })
        .resource(ProjectFieldsResourceFactory)

    override fun canAccess(): Boolean = xdEntity.isAccessible(Operation.READ)
    override fun canUpdate(): Boolean = xdEntity.isAccessible(Operation.UPDATE)
}
