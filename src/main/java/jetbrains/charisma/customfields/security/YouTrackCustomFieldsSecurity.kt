/*
 * Decides which project custom fields a user may read or write by combining project permissions
 * from the security bean with each field's visibleTo and updatableBy groups. Every public query
 * runs through permittedProjectCustomFields, which scans all project custom fields, can sort the
 * matches, and wraps their entities back into an XdQuery. Bundle variants intersect that query
 * with a bundle's field usages, and prototype variants map matches to distinct prototypes. Two map
 * builders instead report, per project, the operation tied to a field's read or write permission
 * name.
 */
package jetbrains.charisma.customfields.security

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.query.IterableDecorator
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess

import kotlin.collections.filterNotNull
import kotlin.collections.sortedWith
import kotlin.collections.toHashSet
import kotlin.collections.toSet
import kotlin.sequences.filter

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import kotlinx.dnq.util.findById

class YouTrackCustomFieldsSecurity : XdCustomFieldSecurity {
    /**
     * Looked up once per instance from the service locator and used for every project permission
     * check below.
     */
    private val security: Security = ServiceLocator.getBean("security") as Security

    override fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess, prototype: XdCustomFieldPrototype): XdQuery<XdProjectCustomField> =
            permittedProjectCustomFields(user, access).query(XdProjectCustomField::prototype eq prototype)

    /**
     * Keeps only permitted fields that the bundle uses, then collapses them to their prototypes so
     * each prototype appears once.
     */
    override fun getPermittedCustomFieldPrototypes(user: XdUser, bundle: XdBundle<*>, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> =
            permittedProjectCustomFields(user, access).intersect(bundle.projectFieldUsages).mapDistinct(XdProjectCustomField::prototype)

    /**
     * Materialises the query into a list before hashing, so the returned set is detached from the
     * query and holds raw entities.
     */
    override fun getPermittedProjectCustomFieldSet(user: Entity, access: CustomFieldsAccess): Set<Entity> =
            getPermittedProjectCustomFields(user.toXd<XdUser>(), access).toList().map { it.entity }.toHashSet()

    override fun getPermittedProjectCustomFields(user: XdUser, bundle: XdBundle<*>, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> =
            permittedProjectCustomFields(user, access).intersect(bundle.projectFieldUsages)

    override fun getPermittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> =
            permittedProjectCustomFields(user, access)

    override fun getPermittedCustomFieldPrototypes(user: XdUser, access: CustomFieldsAccess): XdQuery<XdCustomFieldPrototype> =
            permittedProjectCustomFields(user, access).mapDistinct(XdProjectCustomField::prototype)

    /**
     * The bundle is resolved from the id's string form before delegating to the bundle overload.
     */
    override fun getPermittedProjectCustomFields(user: XdUser, bundleId: EntityId, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> =
            getPermittedProjectCustomFields(user, XdBundle.findById(bundleId.toString()), access)

    override fun getProjectsToWriteOperations(user: XdUser, prototype: XdCustomFieldPrototype): MutableMap<XdProject, Operation> {
        // Starts from fields the user may read, filtered to this prototype; the write check is
        // left to the closure below.
        val fields = permittedProjectCustomFields(user, CustomFieldsAccess.UNSORTED_READ).query(XdProjectCustomField::prototype eq prototype)
        return HashMap<XdProject, Operation>().apply {
            fields
                    .asSequence()
                    .filter(YouTrackCustomFieldsSecurityGetProjectsToWriteOperationsClosure(user))
                    .forEach {
                        val project = it.project
                        // If a project has several matching fields, each put overwrites the
                        // previous one, so the last field seen decides the project's operation.
                        val operation = Permission.valueOf(it.writePermissionName).operation
                        put(project, operation)
                    }
        }
    }

    override fun getProjectsToReadOperations(user: XdUser, prototype: XdCustomFieldPrototype): MutableMap<XdProject, Operation> {
        return HashMap<XdProject, Operation>().apply {
            // Unlike the write variant, this covers every instance of the prototype without
            // checking the user's permissions.
            prototype.instances.asSequence().forEach {
                val project = it.project
                val operation = Permission.valueOf(it.readPermissionName).operation
                put(project, operation)
            }
        }
    }

    private fun permittedProjectCustomFields(user: XdUser, access: CustomFieldsAccess): XdQuery<XdProjectCustomField> {
        val permitted = permittedCustomFields(user, access.read)
        // Sorting is needed because permittedCustomFields collects into a HashSet, whose iteration
        // order is unspecified.
        val fields = if (access.sorted) permitted.sortedWith(YouTrackCustomFieldsSecurityPermittedProjectCustomFieldsInlinedSortedByClosure<XdProjectCustomField>()) else permitted
        // Restrict the query to the permitted entities, keeping their order
        return XdProjectCustomField.all().query(IterableDecorator(fields.filterNotNull().map { it.entity }))
    }

    private fun permittedCustomFields(user: XdUser, read: Boolean): Iterable<XdProjectCustomField> {
        // A set, so each field is added at most once however it qualifies.
        val result = HashSet<XdProjectCustomField>()
        XdProjectCustomField.all().asSequence().forEach { pcf ->
            if (pcf.visibleTo?.let { user.isInGroup(it) } != false &&
                    (read || pcf.updatableBy?.let { user.isInGroup(it) } != false)) {
                // Private fields get no create-issue fallback, so only the field's own permission
                // counts for them.
                val createIssueProjects = if (!pcf.isPrivate) {
                    security.getProjectsUnordered(user.entity, Permission.CREATE_ISSUE, false)
                } else {
                    emptyList()
                }
                // Read checks use the field's read permission and write checks its write
                // permission; the projects are fetched once per field.
                val projects = security.getProjectsUnordered(user.entity, if (read) Permission.valueOf(pcf.readPermissionName) else Permission.valueOf(pcf.writePermissionName), false)
                // Readers of non-private fields also see them in projects where they can create issues
                if ((projects.contains(pcf.project.entity) || read && createIssueProjects.contains(pcf.project.entity)) && pcf.isFieldAccessibleOnGroupBasis(user, read)) {
                    result.add(pcf)
                }
            }

        }
        return result
    }

    private fun XdProjectCustomField.isFieldAccessibleOnGroupBasis(user: XdUser, read: Boolean): Boolean {
        // A null group means no group restriction; otherwise the user must belong to visibleTo for
        // reads or updatableBy for writes.
        return if (read)
            (this.visibleTo == null || user.isInGroup(this.visibleTo!!))
        else
            (this.updatableBy == null || user.isInGroup(this.updatableBy!!))
    }

    override fun getPermittedAllUsersBundleProjectCustomFields(user: XdUser): Set<XdProjectCustomField> {
        // Collects sorted readable fields from every users bundle flagged as containing the
        // all-users group.
        return XdUsersBundle.query(XdUsersBundle::containsAllUsersGroup eq true)
                .asIterable()
                .fold(ArrayList<XdProjectCustomField>()) { seed, it ->
                    seed.addAll(getPermittedProjectCustomFields(user, it, CustomFieldsAccess.SORTED_READ).asIterable())
                    // The accumulated list is returned as the seed for the next bundle; toSet then
                    // drops duplicates while keeping first-seen order.
                    seed
                }
                .toSet()
    }
}
