/*
 * Computes the users that may be picked as values of one user custom field prototype. It starts
 * from the project fields of that prototype that the logged-in user may read, keeps those in the
 * context projects, and then merges their bundles' users. When intersect is false the result is
 * the union of the bundles' users; when it is true the result is their intersection.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.getXdLoggedInUser
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security

import kotlin.collections.emptySet

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.toHashSet
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toSet

internal class UserFieldValueCompanionGetUsersClosure(
        private val contextProjects: Iterable<XdProject>?,
        private val prototype: XdCustomFieldPrototype,
        private val intersect: Boolean
) : () -> Set<XdUser> {
    override fun invoke(): Set<XdUser> {
        // With no context projects every permitted field is kept, so the !! in the filter runs
        // only when some context projects exist.
        val noContextProjects = contextProjects.isEmpty()
        val fieldsFromContext = getXdLoggedInUser().getPermittedProjectCustomFields(
                Security.CustomFieldsAccess.UNSORTED_READ,
                prototype)
                .toList()
                .filter { noContextProjects || it.project in contextProjects!! }

        // If no fields match, both modes return an empty set; the intersect mode would otherwise
        // start from, and return, all users.
        return if (fieldsFromContext.isEmpty()) {
            emptySet<XdUser>()
        } else if (!intersect) {
            fieldsFromContext
                    .fold(hashSetOf<XdUser>()) { users, field ->
                        val bundle = (field as XdUserProjectCustomField).bundle
                        // A bundle with the all-users group makes every user available
                        if (bundle.containsAllUsersGroup) {
                            // This returns from invoke, not just from the lambda, because fold is
                            // inline. One all-users bundle makes the whole union every user,
                            // whatever the other bundles hold.
                            return XdUser.all().toHashSet()
                        }
                        bundle.aggregatedUsers.toSet().forEach { users.add(it) }
                        users
                    }
        } else {
            fieldsFromContext
                    .fold((XdUser.all() as XdQuery<XdUser>)) { users, field ->
                        val bundle = (field as XdUserProjectCustomField).bundle
                        if (bundle.containsAllUsersGroup) {
                            users
                        } else {
                            // An all-users bundle leaves the query unchanged, and any other bundle
                            // narrows it. For example, bundles {A,B} and {B,C} give {B}. The query
                            // is run once, by toSet.
                            users.intersect(bundle.aggregatedUsers)
                        }
                    }
                    .toSet()
        }
    }
}
