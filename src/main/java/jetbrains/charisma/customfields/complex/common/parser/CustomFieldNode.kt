/*
 * Parser node for a categorized custom field that decides whether the logged-in user may read or
 * write it in a set of projects. The read check looks through the project instances of the field's
 * prototype that the user may read. The write check passes if the prototype's write-access test
 * over the selected projects succeeds. Failing that, it passes when the user reported every
 * selected issue and every selected project has an instance of the field after
 * filterPrivate(false).
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.filterPrivate
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFieldsList
import jetbrains.charisma.customfields.persistence.isAccessibleInAllProjects
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.ReadableFieldNode
import jetbrains.charisma.parser.filter.WriteableFieldNode
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

class CustomFieldNode(field: CategorizedCustomField, alias: FieldAlias) : BaseFieldNode(field, alias), WriteableFieldNode, ReadableFieldNode {
    /**
     * The cast always holds, because the constructor only accepts a CategorizedCustomField.
     */
    override val field get() = super.field as CategorizedCustomField

    override fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean {
        // These are the project instances of this prototype that the user may read under
        // UNSORTED_READ.
        val publicFields = (loggedInUser as Entity).getPermittedProjectCustomFieldsList(Security.CustomFieldsAccess.UNSORTED_READ, field.prototype)

        // With no context projects (null or empty), one readable instance in any project is
        // enough.
        return if (contextProjects == null || contextProjects.isEmpty()) {
            publicFields.isNotEmpty()
        } else {
            publicFields.any {
                // An instance without a "project" link counts as no match rather than failing.
                it.getLink("project")?.let { project -> contextProjects.contains(XdProject(project)) } ?: false
            }
        }
    }

    override fun isWriteAccessibleInProjects(context: IContext): Boolean {
        val prototype = field.prototype
        val contextProjects = context.selectedProjects
        // These are the distinct projects that have an instance of the prototype left after
        // filterPrivate(false).
        val projectsWithPublicField = prototype.instances.filterPrivate(false).mapDistinct(XdProjectCustomField::project)

        // Null projects are dropped before their entities become the project query. On an empty
        // selection, all() is true, so the second branch reduces to isReporterOfAllSelectedIssues.
        return prototype.isAccessibleInAllProjects(Security.CustomFieldsAccess.UNSORTED_WRITE, XdProject.all().query(IterableDecorator(contextProjects.filterNotNull().map { it.entity }))) ||
                context.isReporterOfAllSelectedIssues && contextProjects.all { it in projectsWithPublicField }
    }
}
