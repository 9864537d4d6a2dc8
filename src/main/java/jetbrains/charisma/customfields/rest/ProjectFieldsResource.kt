/*
 * Serves a project's custom fields as a REST sub-resource. Writes go through doApply, which checks
 * update access on the parent's property and then calls doCreate. doCreate resolves the referenced
 * custom field and finds or creates its project-level entity. It then wraps that entity in the
 * wrapper chosen for the field type and copies the submitted values onto it. Deletion is queued as
 * a silent job, and the per-element resource replaces a value by deleting the old one before
 * applying the new one.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.refactoring.applySilently
import jetbrains.charisma.persistence.customfields.userActionJobContainer

import kotlin.reflect.KMutableProperty1

class ProjectFieldsResource(parent: Project,
                            property: KMutableProperty1<Project, Collection<DatabaseEntity>>,
                            meta: MetaData<Project, Collection<DatabaseEntity>>,
                            targetType: Class<out ProjectCustomField>) :
        XodusChildEntitySequenceResource<Project, DatabaseEntity>(parent, property, meta, targetType) {

    /**
     * The access check lives only here, and doCreate does none of its own, so this is the entry
     * point that enforces update rights.
     */
    override fun doApply(entity: DatabaseEntity): DatabaseEntity {
        parent.assertUpdateAccess(property)
        return doCreate(entity)
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        entity as ProjectCustomField
        require(entity, ProjectCustomField::field)
        // The require call above rejects a missing field reference, so the non-null assertion
        // holds here. The cast fails if the resolved entity is not a CustomField.
        val field = entity.field!!.find() as CustomField
        // The project-level entity is looked up or made for this field and project pair, and the
        // request's remaining properties are copied onto it below.
        val projectField = field.xdEntity.findOrCreateProjectCustomField((parent as Project).xdEntity)
        return wrap(projectField.entity, field.customFieldType).apply {
            updateFrom(entity as Entity)
        }
    }

    // Deletion runs as a silent job on behalf of the custom fields system user
    override fun doDelete(entity: DatabaseEntity) {
        // The stored entity being removed is passed with the job, together with the job's
        // description.
        userActionJobContainer.addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(
                XdCustomFieldsUser.get().entity,
                Runnable { applySilently { (entity as ProjectCustomField).xdEntity.deleteField() } },
                "remove project custom field",
                entity.entity
        )
    }

    override fun getElementResource(element: DatabaseEntity): Any {
        return object : ChildEntitySequenceElementResource<Project, DatabaseEntity>(element, this as ChildEntitySequenceResource<Project, DatabaseEntity>, this@ProjectFieldsResource.meta), DelegateBasedSubResourceGetter<DatabaseEntity> {
            /**
             * Replacing a value deletes the current one first, then applies the new one through
             * doApply and its access check. A null value just clears the element and returns null.
             */
            override fun doSet(value: DatabaseEntity?): DatabaseEntity? {
                val oldValue = doGet()
                if(oldValue != null) {
                    resource.doDelete(oldValue)
                }
                if(value == null) {
                    return null
                }
                return resource.doApply(value)
            }
        }
    }

    /**
     * The wrapper class comes from the type-aware collection for the field's type, so each field
     * type gets its own project field wrapper.
     */
    private fun wrap(projectFieldEntity: jetbrains.exodus.entitystore.Entity, customFieldType: CustomFieldType<*, *>): ProjectCustomField =
            getBundleTypeAwareCollection().getTypeAware(customFieldType).wrapProjectCustomField(projectFieldEntity)
}
