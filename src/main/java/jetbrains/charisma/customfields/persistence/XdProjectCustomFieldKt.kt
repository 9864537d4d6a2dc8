/*
 * Extension properties and functions that query the custom fields a project has, looked up by
 * prototype, by prototype name, by read permission or by what the current user may access. A
 * project owns its field entities as children and separately links to prototypes. The
 * permission-aware functions delegate to customFieldsSecurity and wrap the raw entity results back
 * into XdProjectCustomField queries. isAccessibleInAllProjects builds on them by mapping the
 * permitted fields to their projects and checking that none of the given projects is left out.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N

/**
 * As a child link paired with XdProjectCustomField::project, each field belongs to exactly one
 * project.
 */
val XdProject.fields: XdMutableQuery<XdProjectCustomField> by xdChildren0_N(XdProjectCustomField::project)

/**
 * Both delete policies are CLEAR, so deleting either side only removes the association and leaves
 * the other entity in place.
 */
val XdProject.prototypes: XdMutableQuery<XdAbstractCustomFieldPrototype> by xdLink0_N(
    XdAbstractCustomFieldPrototype,
    onDelete = OnDeletePolicy.CLEAR,
    onTargetDelete = OnDeletePolicy.CLEAR
)

val XdProject.sortedFields: XdQuery<XdProjectCustomField>
    get() {
        // When fieldsSorted is set, the explicit ordinal gives the order; otherwise the sort
        // follows the prototype link and orders by its name.
        if (fieldsSorted) {
            return fields.sortedBy(XdProjectCustomField::ordinal)
        }
        // otherwise order by the prototype name
        return fields.sortedBy(
            XdProjectCustomField::prototype,
            XdCustomFieldPrototype::name
        )
    }

/** The prototypes of the fields of this type. */
val XdCustomFieldType<*>.prototypes: XdQuery<XdCustomFieldPrototype>
    get() = XdCustomFieldPrototype.query(XdCustomFieldPrototype::typeName eq customFieldTypesManager.getTypeName(this))

/** The projects in which the field may be read only with the permission (e.g. PRIVATE_READ_ISSUE for private fields). */
fun getProjectsRequiringReadPermission(prototype: XdCustomFieldPrototype, permission: Permission): XdQuery<XdProject> =
    prototype.instances.query(XdProjectCustomField::readPermissionName eq permission.name).mapDistinct(XdProjectCustomField::project)

/**
 * Returns the first matching field, or null when the project has no field for this prototype.
 */
fun XdProject.getProjectCustomField(prototype: XdCustomFieldPrototype): XdProjectCustomField? {
    return fields.query(XdProjectCustomField::prototype eq prototype).firstOrNull()
}

/**
 * Matches through the prototype link on an exact name, so a prototype with another name gives
 * null.
 */
fun XdProject.getProjectCustomField(name: String): XdProjectCustomField? {
    return fields
        .query(
            XdProjectCustomField::prototype.matches(
                XdCustomFieldPrototype::name eq name))
        .firstOrNull()
}

fun XdUser.getPermittedProjectCustomFields(access: CustomFieldsAccess): XdQuery<XdProjectCustomField> {
    return customFieldsSecurity.getPermittedProjectCustomFieldQuery(entity, access).asQuery(XdProjectCustomField)
}

fun XdUser.getPermittedProjectCustomFields(access: CustomFieldsAccess,
                                           prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> {
    return customFieldsSecurity.getPermittedProjectCustomFields(entity, access, prototype.entity).asQuery(XdProjectCustomField)
}

/**
 * Unlike the XdUser overloads, this passes the receiver entity itself and returns a materialized
 * list of raw entities.
 */
fun Entity.getPermittedProjectCustomFieldsList(access: CustomFieldsAccess,
                                               prototype: XdCustomFieldPrototype): List<Entity> {
    return customFieldsSecurity.getPermittedProjectCustomFields(this, access, prototype.entity).toList()
}

fun XdCustomFieldPrototype.isAccessibleInAllProjects(access: CustomFieldsAccess, projects: XdQuery<XdProject>): Boolean {
    val permittedProjects = xdLoggedInUser
            .getPermittedProjectCustomFields(access, this)
            .mapDistinct(XdProjectCustomField::project)

    // With projects {A, B} and permitted {A}, the exclusion leaves {B}, so the result is false. An
    // empty projects query always gives true.
    return projects.exclude(permittedProjects).isEmpty
}

fun XdQuery<out XdProjectCustomField>.filterPrivate(isPrivate: Boolean): XdQuery<XdProjectCustomField> {
    // Fields whose read permission is neither of these two names are dropped for both values of
    // isPrivate.
    val permissionName = if (isPrivate) Permission.PRIVATE_READ_ISSUE.name else Permission.READ_ISSUE.name
    return query(XdProjectCustomField::readPermissionName eq permissionName)
}
