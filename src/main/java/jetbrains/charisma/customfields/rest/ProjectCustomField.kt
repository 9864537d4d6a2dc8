/*
 * Exposes a custom field's per-project settings as a REST resource backed by an
 * XdProjectCustomField, linked to its prototype CustomField and its owning Project. Before a
 * change is saved, assertUpdateAccess refuses it while a job is running, and updateFrom then
 * copies scalar properties, group links and the optional condition from the incoming resource. A
 * user may read it if the field is in that user's permitted set or if they may update the project.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.bidir_from_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.parent_many
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistence.customfields.userActionJobContainer

@RestPublic
open class ProjectCustomField : DatabaseEntity(), Secured {

    override val xdEntity by entityDelegate<XdProjectCustomField>()

    /**
     * Stored under the link named by PROTOTYPE and kept in step with CustomField.instances.
     */
    var field: CustomField? by bidir_from_many<CustomField>(CustomField::instances)
            .by(PROTOTYPE).filter(noopSecurityFilter())

    var project: Project? by parent_many(Project::customFields)

    var canBeEmpty by boolean()

    /**
     * Persisted under the property name nullValueText, not emptyFieldText.
     */
    var emptyFieldText by string().by("nullValueText")

    var ordinal by integer()

    /**
     * The prototype field's own flag is checked first; when the field is null or not busy, the job
     * container decides for this entity.
     */
    open fun getHasRunningJob(): Boolean {
        if (field?.hasRunningJob == true) {
            return true
        }
        return userActionJobContainer.hasNotFinishedJobForEntity(entity)
    }

    @RestInternal
    open val plugins by readOnlyDelegate(SingleValueResourceFactory()) {
        ProjectCustomFieldPlugins(this)
    }

    var visibleTo by directed(UserGroup::class)

    var updatableBy by directed(UserGroup::class)

    /**
     * Reads and writes go through a delegate from a bean looked up by name; a bean of another type
     * fails the cast with ClassCastException.
     */
    var isPublic: Boolean by delegate {
        (ServiceLocator.getBean("projectCustomFieldVisibilityDelegate") as ProjectCustomFieldVisibilityDelegate)
                .getVisibilityDelegate(this)
    }

    @RestInternal
    var condition: CustomFieldCondition? by nullableDelegate { CustomFieldConditionDelegate() }

    /**
     * The base check runs first, so its failure takes precedence over the running-job refusal.
     */
    override fun assertUpdateAccess() {
        super.assertUpdateAccess()
        if (getHasRunningJob()) {
            throw LocalizedForbiddenException("CustomField.update_is_forbidden_while_has_running_jobs")
        }
    }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        that as ProjectCustomField
        apply(that, ProjectCustomField::canBeEmpty)
        apply(that, ProjectCustomField::emptyFieldText)
        apply(that, ProjectCustomField::ordinal)
        apply(that, ProjectCustomField::isPublic)

        applyLink(that, ProjectCustomField::visibleTo)
        applyLink(that, ProjectCustomField::updatableBy)
        // The condition is left alone unless the incoming resource provides it; a null condition
        // on both sides also leaves it unchanged.
        if (that.provides(ProjectCustomField::condition)) {
            // With no current condition, the incoming one, if any, is saved and linked.
            if (condition == null) {
                condition = that.condition?.let { it.save() }
            } else if (that.condition == null) {
                condition?.delete()
            } else {
                condition!!.updateFrom(that.condition!!)
            }
        }
    }

    /**
     * Falling back to canUpdate lets project editors read fields that the permitted set omits.
     */
    override fun canAccess(): Boolean {
        val customFieldSet = customFieldsSecurity.getPermittedProjectCustomFieldSet(loggedInUser, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
        return customFieldSet.contains(entity) || canUpdate()
    }

    override fun canUpdate(): Boolean {
        // With no project, updating is allowed.
        return project?.canUpdate() ?: true
    }

    /**
     * Checks UPDATE on the project for the given user rather than the logged-in one; project must
     * be non-null or this throws NullPointerException.
     */
    fun canUpdate(user: User): Boolean {
        return project!!.xdEntity.isAccessible(Operation.UPDATE, user.xdEntity)
    }

    companion object {
        const val PROTOTYPE = "prototype"
    }
}
