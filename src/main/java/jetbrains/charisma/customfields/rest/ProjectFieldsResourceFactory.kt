/*
 * Singleton factory that builds a ProjectFieldsResource for a project's custom field collection.
 * It passes through the parent project, property and metadata unchanged and always targets the
 * ProjectCustomField type for the collection's elements.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory

import kotlin.reflect.KMutableProperty1

object ProjectFieldsResourceFactory: ChildEntitySequenceResourceFactory<Project, DatabaseEntity>(ProjectCustomField::class.java) {
    override fun getSubResourceForEntity(parent: Project, property: KMutableProperty1<Project, Collection<DatabaseEntity>>, meta: MetaData<Project, Collection<DatabaseEntity>>): Any {
        return ProjectFieldsResource(parent, property, meta, ProjectCustomField::class.java);
    }
}
