/*
 * Builds a suggestion for a bundle value whose description names the project custom fields that
 * use the bundle and that the current user may read. The constructor captures the context projects
 * and the first context field. On the first call, getDescription composes the text and stores it.
 * Composition narrows the permitted fields by project context and, for a categorized context
 * field, by prototype, then joins at most two labels.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.parser.BaseCustomFieldValueSuggestion
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.main.getSize
import jetbrains.charisma.persistent.currentUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.query

class BundleCustomFieldValueSuggestion(
    option: String,
    private val bundle: Entity,
    context: LocalContext?
) : BaseCustomFieldValueSuggestion(option, null) {

    companion object {
        private const val MAX_FIELD_NUMBER_IN_DESCRIPTION = 2
    }

    private val contextProjects: Iterable<XdProject>?
    private val contextField: IField?

    init {
        contextProjects = context?.globalContext?.contextProjects
        // Only the first field of the context is used to narrow the description.
        contextField = context?.fields?.firstOrNull()
    }

    /**
     * The getter rebuilds the query on every access, so it reflects the current user at the moment
     * the description is composed.
     */
    private val readPermittedUsingBundleFields: XdQuery<XdProjectCustomField>
        get() = customFieldsSecurity
            .getPermittedProjectCustomFields(
                currentUser.get(),
                bundle,
                Security.CustomFieldsAccess.SORTED_READ
            )
            .asQuery(XdProjectCustomField)

    // The description is composed lazily and cached on first access
    override fun getDescription(): String {
        return super.getDescription() ?: composeDescription().also { description = it }
    }

    private fun composeDescription(): String {
        var fieldsUsingBundle = readPermittedUsingBundleFields

        var singleProjectContext = false
        // A null project context applies no project filter, so fields from every permitted project
        // are listed.
        if (contextProjects != null) {
            // With exactly one project, fields are filtered by that project, and labels later omit
            // the project name.
            if (contextProjects.getSize() == 1) {
                singleProjectContext = true
                val singleProject = contextProjects.first()
                fieldsUsingBundle = fieldsUsingBundle.query(XdProjectCustomField::project eq singleProject)
            } else {
                // Null projects are dropped; the permitted fields are intersected with all fields
                // of the remaining projects.
                val projectsQuery = XdProject.all().query(IterableDecorator(contextProjects.filterNotNull().map { it.entity }))
                fieldsUsingBundle =
                    fieldsUsingBundle.intersect(projectsQuery.flatMapDistinct(XdProject::fields))
            }
        }

        // For a categorized context field, only fields sharing its prototype remain.
        if (contextField is CategorizedCustomField) {
            fieldsUsingBundle = fieldsUsingBundle.query(XdProjectCustomField::prototype eq contextField.prototype)
        }

        val list = if (singleProjectContext) {
            fieldsUsingBundle.asIterable().map { it.prototype.presentation }
        } else {
            fieldsUsingBundle.asIterable()
                .map { Localization.bundleValueSuggestion(it.prototype.presentation, it.project.shortName) }
        }
        // The joined text is cut after two labels; for fields A, B and C the result is "A, B,
        // ...".
        return list.joinToString(limit = MAX_FIELD_NUMBER_IN_DESCRIPTION)
    }
}
