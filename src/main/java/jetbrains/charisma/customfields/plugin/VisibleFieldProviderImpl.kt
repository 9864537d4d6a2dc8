/*
 * Reads and writes which custom field prototypes a user sees, stored in the user's search request.
 * When the user has no search request or no property visibility, prototypes flagged with
 * defaultVisibility are used. Both getters pick the stored or default set, then map each prototype
 * through findCategorizedField and drop those that return null.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.customfields.persistence.propertyVisibility
import jetbrains.charisma.customfields.persistence.visibleFields
import jetbrains.charisma.customfields.persistence.isVisible
import jetbrains.charisma.customfields.persistence.setVisible
import jetbrains.charisma.customfields.persistence.sortedFields
import jetbrains.charisma.customfields.simple.common.getTextFieldType
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.main.size
import jetbrains.charisma.user.VisibleFieldsProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component("visibleFieldsProvider")
class VisibleFieldProviderImpl : VisibleFieldsProvider {

    fun getVisibleFields(user: XdUser): Iterable<IField> {
        // Text-type fields are left out of this list.
        val fields = user.searchRequest?.propertyVisibility?.visibleFields ?: getDefaultFields()
        return fields.asIterable()
                .filter { it.type != getTextFieldType() }
                .mapNotNull { categorizedFieldService.findCategorizedField(it) }
    }

    fun getVisibleFieldsSorted(user: XdUser, projects: Iterable<XdProject>): Iterable<IField> {
        val searchRequest = user.searchRequest
        val fields = searchRequest?.propertyVisibility?.visibleFields ?: getDefaultFields()
        // With exactly one project, order follows that project's sortedFields and keeps only
        // prototypes in the visible set. With zero or several projects, order is by prototype
        // ordinal.
        var sortedFields: Iterable<XdCustomFieldPrototype> = if (projects.size == 1) {
            projects.first().sortedFields.asIterable().map { it.prototype }.filter { fields.contains(it) }
        } else {
            val sortedFields = fields.sortedBy(XdCustomFieldPrototype::ordinal).asIterable()
            // With no projects nothing is filtered. Otherwise a field stays if at least one
            // project has a project custom field for it that the user may READ; a project without
            // it counts as false.
            if (projects.isEmpty()) {
                sortedFields
            } else sortedFields.filter { field ->
                projects.any { project: XdProject -> project.getProjectCustomField(field)?.isAccessible(Operation.READ, user) ?: false }
            }
        }
        return sortedFields.mapNotNull { categorizedFieldService.findCategorizedField(it) }
    }

    private fun getDefaultFields(): XdQuery<XdCustomFieldPrototype> {
        return XdCustomFieldPrototype.query(XdCustomFieldPrototype::defaultVisibility eq true)
    }

    override fun setFieldVisible(user: XdUser, field: IField, visible: Boolean) {
        // Does nothing when the user has no search request or the field has no
        // customFieldPrototype.
        user.searchRequest?.let { searchRequest ->
            field.customFieldPrototype?.let { customField ->
                searchRequest.propertyVisibility.setVisible(customField.toXd(), visible)
            }
        }
    }

    /**
     * Overload for a raw entity; it does nothing when the search request or its property
     * visibility is null.
     */
    fun setFieldVisible(user: XdUser, field: Entity, visible: Boolean) {
        user.searchRequest?.propertyVisibility?.setVisible(field.toXd(), visible)
    }

    override fun isFieldVisible(user: XdUser, field: Entity): Boolean {
        val customField = field.toXd<XdCustomFieldPrototype>()
        // Falls back to the prototype's defaultVisibility whenever the lookup chain yields null.
        return user.searchRequest?.propertyVisibility?.isVisible(customField) ?: customField.defaultVisibility
    }
}
