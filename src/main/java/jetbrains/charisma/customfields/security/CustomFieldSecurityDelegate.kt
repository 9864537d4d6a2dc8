/*
 * Routes every custom-field permission query to one of two XdCustomFieldSecurity implementations.
 * A hub-backed permissions cache bean is fetched once when this component is built. A
 * YouTrack-side implementation is created on demand. Each overridden method forwards its arguments
 * unchanged to whichever implementation delegate() picks at that moment and returns its result as
 * is, so this class adds no filtering of its own.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.webr.LocalScoped
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.query.XdQuery
import org.springframework.stereotype.Component

@Component("customFieldsSecurity") @LocalScoped
class CustomFieldSecurityDelegate : XdCustomFieldSecurity {
    /**
     * Looked up by bean name at construction; the cast throws if that bean does not implement
     * HubCustomFieldsSecurity.
     */
    private val hubSecurity = ServiceLocator.getBean("customFieldsPermissionsCache") as HubCustomFieldsSecurity
    /**
     * A getter rather than a stored value, so every read builds a new YouTrackCustomFieldsSecurity
     * and the fallback path keeps no state between calls.
     */
    private val youtrackSecurity get() = YouTrackCustomFieldsSecurity()

    // Hub-based security is used only once it is initialized and Ring integration is enabled
    private fun delegate() = if (hubSecurity.initComplete && ringConfig.isEnabled) hubSecurity else youtrackSecurity
            as XdCustomFieldSecurity

    /**
     * The hub-or-YouTrack choice is re-evaluated on every call. A query made before the hub cache
     * finishes initializing takes the YouTrack path, and later queries switch to the hub path
     * without any restart.
     */
    override fun getPermittedProjectCustomFieldSet(user: Entity, access: CustomFieldsAccess): Set<Entity> {
        return delegate().getPermittedProjectCustomFieldSet(user, access)
    }

    override fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, access)
    }

    override fun getPermittedCustomFieldPrototypes(user: XdUser, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> {
        return delegate().getPermittedCustomFieldPrototypes(user, access)
    }

    /**
     * This overload narrows the permitted project fields to those tied to the bundle with the
     * given id, as decided by the chosen implementation.
     */
    override fun getPermittedProjectCustomFields(
            user: XdUser,
            bundleId: EntityId,
            access: CustomFieldsAccess
    ): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, bundleId, access)
    }

    override fun getPermittedCustomFieldPrototypes(user: XdUser, bundle: XdBundle<*>, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> {
        return delegate().getPermittedCustomFieldPrototypes(user, bundle, access)
    }

    override fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> {
        return delegate().getPermittedProjectCustomFields(user, access, prototype)
    }

    /**
     * Returns, for each project the implementation reports, the Operation that governs reading
     * this prototype's field there.
     */
    override fun getProjectsToReadOperations(
            user: XdUser,
            prototype: XdCustomFieldPrototype
    ): Map<XdProject, Operation> {
        return delegate().getProjectsToReadOperations(user, prototype)
    }

    /**
     * This is the write-side counterpart of the read map above, with the same per-project shape.
     */
    override fun getProjectsToWriteOperations(
            user: XdUser,
            prototype: XdCustomFieldPrototype
    ): Map<XdProject, Operation> {
        return delegate().getProjectsToWriteOperations(user, prototype)
    }

    override fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField> {
        return delegate().getPermittedAllUsersBundleProjectCustomFields(user)
    }
}
