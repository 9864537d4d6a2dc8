/*
 * REST-facing base class for bundles, backed by an XdBundle entity. An update copies the name from
 * the incoming entity, and a new bundle sent without a name gets a random UUID name. Access is
 * granted to users with ADMIN_READ_APP or UPDATE_PROJECT, or when any project field using the
 * bundle is accessible. The usage lists are built from the entity's project-field links and
 * field-defaults links.
 */
package jetbrains.charisma.customfields.rest

import java.util.UUID

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.hasPermission
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.query.asIterable

@RestPublic()
abstract class Bundle : DatabaseEntity(), Secured {
    @RestInternal
    var name: String? by string()
    /**
     * Open so that subclasses can override it; by default it simply reports canUpdate().
     */
    open val isUpdateable: Boolean
        get() = canUpdate()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // a new bundle created without a name gets a random one
        if (xdEntity.isNew && !that.provides(Bundle::name)) {
            name = UUID.randomUUID().toString()
        }
        apply(that, Bundle::name)
    }

    override fun canAccess(): Boolean = hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
            || hasPermission(loggedInUser, Permission.UPDATE_PROJECT) || usagesInProjectFields.any { it.canAccess() }

    @RestInternal
    open val usagesInProjectFields: List<ProjectCustomField> by readOnlyDelegate {
        xdEntity.projectFieldUsages.asIterable().map { wrapProjectField(it.entity) }
    }

    @RestInternal
    open val defaultsUsages: List<CustomFieldDefaults> by readOnlyDelegate {
        xdEntity.fieldDefaultUsages.asIterable().map { s ->
            val e = s.entity
            // Each defaults entity is expected to link to a prototype, and the !! throws if that
            // link is missing.
            val prototypeEntity = e.getLink("prototype")!!
            val instance = XodusDatabase.wrap(CustomField::class.java, prototypeEntity)
            // The prototype's custom field type selects which type-aware handler wraps the
            // defaults entity.
            getBundleTypeAwareCollection().getTypeAware(instance.customFieldType).wrapDefaults(e)
        }
    }

    override val xdEntity: XdBundle<*> by entityDelegate()
}
