/*
 * Declares how to find the custom fields and field prototypes a user may reach under a given
 * access mode. The overloads that take raw entities convert the user, bundle or prototype to its
 * typed form. They then call the matching typed overload and return that query's entityIterable.
 * The bundle overload passes on only the bundle's entity id. Implementations supply the remaining
 * queries and the per-project operation maps.
 */
package jetbrains.charisma.customfields.security

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.persistence.customfields.CustomFieldsSecurity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd

interface XdCustomFieldSecurity : CustomFieldsSecurity {
    /**
     * Delegates to the typed overload below, so both forms return the same fields.
     */
    fun getPermittedProjectCustomFieldQuery(user: Entity, access: Security.CustomFieldsAccess): Iterable<Entity>
            = getPermittedProjectCustomFields(user.toXd<XdUser>(), access).entityIterable

    fun getPermittedProjectCustomFields(user: XdUser, access: Security.CustomFieldsAccess): XdQuery<XdProjectCustomField>

    fun getPermittedCustomFieldPrototypes(user: XdUser, access: Security.CustomFieldsAccess): XdQuery<XdCustomFieldPrototype>

    fun getPermittedProjectCustomFields(user: XdUser, bundleId: EntityId, access: Security.CustomFieldsAccess): XdQuery<XdProjectCustomField>

    fun getPermittedProjectCustomFields(user: Entity, bundle: Entity, access: Security.CustomFieldsAccess): Iterable<Entity>
            = getPermittedProjectCustomFields(user.toXd<XdUser>(), bundle.toXd<XdBundle<*>>(), access).entityIterable

    /**
     * Only the bundle's entity id reaches the implementation, so two bundle objects with the same
     * id give the same result.
     */
    fun getPermittedProjectCustomFields(user: XdUser, bundle: XdBundle<*>, access: Security.CustomFieldsAccess): XdQuery<XdProjectCustomField>
            = getPermittedProjectCustomFields(user, bundle.entityId, access)

    fun getPermittedCustomFieldPrototypes(user: XdUser, bundle: XdBundle<*>, access: Security.CustomFieldsAccess): XdQuery<XdCustomFieldPrototype>

    fun getPermittedProjectCustomFields(user: Entity, access: Security.CustomFieldsAccess, prototype: Entity): Iterable<Entity>
            = getPermittedProjectCustomFields(user.toXd<XdUser>(), access, prototype.toXd<XdCustomFieldPrototype>()).entityIterable

    fun getPermittedProjectCustomFields(user: XdUser, access: Security.CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField>

    /**
     * Maps each project to the Operation tied to reading this prototype's fields; the write
     * variant below does the same for writing.
     */
    fun getProjectsToReadOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation>

    fun getProjectsToWriteOperations(user: XdUser, prototype: XdCustomFieldPrototype): Map<XdProject, Operation>

    /**
     * Declared here as an abstract override with no body, so every implementation of this
     * interface must provide it itself.
     */
    override fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField>
}
