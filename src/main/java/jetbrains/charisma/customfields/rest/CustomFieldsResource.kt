/*
 * Serves the REST collection of custom field prototypes: it checks permissions, creates uniquely
 * named prototypes through their field type, reorders existing fields and deletes them. Reads need
 * any one of three permissions, while updates and replacements need UPDATE_PROJECT. Creation and
 * reordering write to the store within the request. Deletion only detaches the field at once and
 * queues the removal of its usages and of the prototype as a job run on behalf of a dedicated
 * user.
 */
package jetbrains.charisma.customfields.rest

import javax.ws.rs.BadRequestException
import javax.ws.rs.PUT

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.SequenceReplacer
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.refactoring.applySilently

class CustomFieldsResource:
    XodusRootEntitySequenceResource<DatabaseEntity, XdCustomFieldPrototype>(
        gapStoreProvider,
        SimpleTypeMapping(XdCustomFieldPrototype, entityClass = CustomField::class.java),
        entityToWrappedFilter = defaultSecurityFilter
    ),
    SequenceReplacer<DatabaseEntity>
{
    /**
     * Any one of issue read, project update or admin read permission is enough to see the
     * collection.
     */
    public override fun assertAccess() {
        val currentUser = loggedInUser
        assertAccess(currentUser.hasPermission(Permission.READ_ISSUE) ||
                currentUser.hasPermission(Permission.UPDATE_PROJECT) ||
                currentUser.hasPermission(Permission.ADMIN_READ_APP))
    }

    public override fun assertUpdateAccess() {
        assertAccess(loggedInUser.hasPermission(Permission.UPDATE_PROJECT))
    }

    public override fun assertReplaceAccess() = assertUpdateAccess()

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        val fieldType = (entity as CustomField).fieldType.id
        val customFieldType = customFieldTypesManager.getType(fieldType)
        val name = entity.name
        if (name != null) {
            // An existing prototype with this name is reported as a must-be-unique error on the
            // name field.
            XdCustomFieldPrototype.findPrototype(name)?.let {
                throw LocalizedFieldException("name", CustomField::class.java, "must-be-unique",
                        "Resources.field_with_name_already_exists", name)
            }
            val customField = customFieldType.findOrCreatePrototype(name)
            return XodusDatabase.wrap(CustomField::class.java, customField.entity).apply {
                // Copies the remaining submitted properties onto the new prototype.
                updateFrom(entity)
            }
        }
        throw BadRequestException("Field name is required")
    }

    override fun doSet(newValue: List<DatabaseEntity>): Sequence<DatabaseEntity> {
        // Only the ordinals of existing fields are updated
        newValue.forEach {
            it as CustomField
            // Entries without both an id and an ordinal are skipped without error, so no field is
            // created here.
            if (it.provides(CustomField::id) &&
                    it.provides(ProjectCustomField::ordinal)) {
                val customField = it.find()
                // Fields the caller may not update keep their ordinal, and no error is raised.
                if (customField.canUpdate()) {
                    customField.ordinal = it.ordinal
                }
            }
        }
        // Returns the full filtered collection, not only the entries that changed.
        return filterAll()
    }

    override fun doDelete(entity: DatabaseEntity) {
        entity as CustomField
        // Detaching and clearing defaults happen at once in the request; the heavier cleanup runs
        // later in the job below.
        entity.isAutoAttached = false
        entity.fieldDefaults.clear()
        userActionJobContainer.addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(
                XdCustomFieldsUser.get().entity,
                Runnable {
                    // Usages are removed and flushed first, and only then is the prototype removed
                    // and flushed in a second step.
                    applySilently {
                        entity.usages.forEach {
                            it.remove()
                        }
                    }
                    flush()
                    entity.xdEntity.doRemove()
                    flush()
                },
                "remove custom field", entity.entity)
    }

    /**
     * Both supertypes supply doReplace and put, so these overrides pick the SequenceReplacer
     * versions explicitly.
     */
    override fun doReplace(newValue: List<DatabaseEntity>) = super<SequenceReplacer>.doReplace(newValue)

    @PUT
    override fun put(newValue: List<Entity>?) = super<SequenceReplacer>.put(newValue)

}
