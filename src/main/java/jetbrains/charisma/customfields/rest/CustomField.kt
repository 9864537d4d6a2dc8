/*
 * Exposes a stored custom field prototype as a REST resource whose properties read and write the
 * underlying database entity, some under a different stored property name. The field type goes
 * through a `typeName` string on the entity, and the defaults are wrapped by a type-aware handler
 * chosen from that type. Incoming updates pass through `updateFrom`, which checks a permission for
 * changing auto-attachment, copies a fixed list of properties and then merges the defaults. Read
 * and update access come from the persistent entity, and updates are also refused while a user
 * action job is unfinished for this entity.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesBidirectional
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

@RestPublic
open class CustomField : DatabaseEntity(), Secured {
    override val xdEntity: XdCustomFieldPrototype
            by entityDelegate<XdCustomFieldPrototype>()

    var name: String? by string()

    // The field type is stored as the type name on the underlying entity
    var fieldType: FieldType by delegate {
        object : PropertyDelegate<CustomField, FieldType>() {
            override fun getValue(thisRef: CustomField, property: KProperty<*>): FieldType {
                return FieldType(thisRef.customFieldType)
            }

            override fun setValue(thisRef: CustomField, property: KProperty<*>, value: FieldType) {
                // Resolves the incoming type id to a type object, then stores that type's name, so
                // the entity keeps the name rather than the id.
                PrimitiveAssociationSemantics.set(thisRef.entity, "typeName", customFieldTypesManager.getTypeName(customFieldTypesManager.getType(value.id)))
            }
        }
    }
    /**
     * These two properties are stored under `defaultVisibility` and `autoAttached` rather than
     * their own names.
     */
    var isDisplayedInIssueList by boolean().by("defaultVisibility")
    var isAutoAttached by boolean().by("autoAttached")
    var ordinal by integer()
    var localizedName by string()
    var aliases by string()

    open val fieldDefaults: CustomFieldDefaults by editableDelegate {
        // Wraps the linked `defaults` entity with the handler that matches this field's current
        // type, so the result follows any change to `typeName`.
        getBundleTypeAwareCollection().getTypeAware(customFieldType as CustomFieldType<*, *>).wrapDefaults(defaults)
    }

    open val hasRunningJob: Boolean
        get() = userActionJobContainer.hasNotFinishedJobForEntity(entity)

    open val isUpdateable
        get() = canUpdate()

    /**
     * Each linked project field is built through `wrapProjectField` rather than the default target
     * wrapping.
     */
    var instances: Collection<ProjectCustomField> by bidir_collection(ProjectCustomField::class, "prototype") { source, name, oppositeName, type ->
        object : LinkDatabaseEntitiesBidirectional<CustomField, ProjectCustomField>(source, name, oppositeName, type) {
            override fun wrapTarget(type: KClass<out ProjectCustomField>, entity: Entity): ProjectCustomField {
                return wrapProjectField(entity)
            }
        }
    }

    @RestInternal
    open val usages: Iterable<CustomFieldUsage> by readOnlyDelegate {
        getCustomFieldUsagesProvider().getCustomFieldUsages(this)
    }.resource(IterableValueResourceFactory())

    /**
     * Throws if the entity has no `typeName`, because the null result cannot be cast to `String`.
     */
    @get:JsonIgnore
    val customFieldType: XdCustomFieldType<*>
        get() = customFieldTypesManager.getType(PrimitiveAssociationSemantics.get(entity, "typeName", String::class.java) as String)

    /**
     * Throws if the entity has no `defaults` link.
     */
    @get:JsonIgnore
    val defaults: Entity
        get() = AssociationSemantics.getToOne(entity, "defaults")!!

    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        // The permission check runs only when the incoming data supplies `isAutoAttached` and its
        // value differs from the current one, so resending an unchanged value needs no permission.
        if (that.provides(CustomField::isAutoAttached) && (that as CustomField).isAutoAttached != isAutoAttached) {
            if (!hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) {
                throw LocalizedBadRequestException("CustomField.you_cant_change_isautoattached_for_this_field")
            }
        }

        // Every listed property is applied in this order, and `fieldType` is set before
        // `fieldDefaults` is read below, so the defaults are merged with the handler for the new
        // type.
        listOf(
                CustomField::name,
                CustomField::isDisplayedInIssueList,
                CustomField::isAutoAttached,
                CustomField::fieldType,
                CustomField::ordinal,
                CustomField::localizedName,
                CustomField::aliases
        ).forEach {
            apply(that, it)
        }

        // Defaults are merged into the existing defaults entity, not replaced.
        if (that.provides(CustomField::fieldDefaults)) {
            fieldDefaults.updateFrom((that as CustomField).fieldDefaults)
        }
    }

    override fun canAccess(): Boolean {
        return xdEntity.isAccessible(Operation.READ)
    }

    override fun canUpdate(): Boolean {
        return xdEntity.isAccessible(Operation.UPDATE)
    }

    @get:JsonIgnore
    val associationId get() = entity.getProperty("id") as String

    /**
     * The inherited access check runs first, and only then is the update refused if a job is still
     * running.
     */
    override fun assertUpdateAccess() {
        super<Secured>.assertUpdateAccess()
        if (hasRunningJob) throw LocalizedForbiddenException("CustomField.update_is_forbidden_while_has_running_jobs")
    }
}
