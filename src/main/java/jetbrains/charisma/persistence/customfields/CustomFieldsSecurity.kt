package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security

/**
 * Which project custom fields a user may read or update.
 */
interface CustomFieldsSecurity {
    /** The project fields (raw entities) that the user may access in the given way. */
    fun getPermittedProjectCustomFieldSet(user: Entity, access: Security.CustomFieldsAccess): Set<Entity>

    /** The project fields with a bundle that holds all users, that the user may read. */
    fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField>
}
