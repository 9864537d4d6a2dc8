/*
 * Base for custom-field query keywords: it supplies one presentation alias, a fixed ordinal and a
 * default comparator, and handles the empty-value case. filter, matchesIssue and setIssueValue act
 * only on an EmptyCustomFieldValue whose fieldValue is an XdProjectCustomField; for other values
 * they return null or false and leave the work to overrides. The protected acceptsFieldValue
 * helper checks project scope and the current user's permitted project fields.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.persistent.currentUser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import kotlin.jvm.JvmOverloads
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter

abstract class BaseCustomField @JvmOverloads constructor(override val presentation: String, mask: Int = PRESENTATION_MASK) : BaseField() {
    companion object {
        private const val CUSTOM_FIELD_ORDINAL: Int = 2700

        private val PRESENTATION_MASK = AliasFlag.toMask(AliasFlag.PRESENTATION)
    }

    open val ordinal: Int
        get() = CUSTOM_FIELD_ORDINAL

    /**
     * One alias at ordinal 0 whose flags come from mask, PRESENTATION alone by default; subclasses
     * may replace the list through the protected setter.
     */
    open var aliases: Iterable<FieldAlias> = listOf(FieldAlias(0, this.presentation, mask))
        protected set

    open val isMultivalue: Boolean
        get() = false

    abstract fun getPrivateProjects(filterField: IFieldValue<*>? = null): Collection<XdProject>

    open val fieldValuesComparator: Comparator<IFieldValue<*>>
        get() = baseCustomFieldValueComparator

    /**
     * Rejects every value unless a subclass overrides it.
     */
    open fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return false
    }

    protected fun acceptsFieldValue(projects: Iterable<XdProject>?, projectCustomField: XdProjectCustomField): Boolean {
        // A null or empty project list means no project restriction; otherwise the field's own
        // project must be in it.
        if ((projects == null || isEmpty(projects) || projects.contains(projectCustomField.project))) {
            // Even in scope, the field is accepted only if it is among this prototype's project
            // fields that the current user may read, removed ones included.
            val permittedProjectCustomFields = customFieldsSecurity.getPermittedProjectCustomFields(currentUser.get(), CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED, projectCustomField.prototypeAsEntity)
            if (permittedProjectCustomFields.contains(projectCustomField.entity)) {
                return true
            }
        }

        return false
    }

    protected fun filterEmptyField(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype) =
            prototype.type.filterIssues(issues, prototype, null)

    /**
     * An issue matches when the type returns no values for this prototype on the issue's entity.
     */
    protected fun matchesEmptyField(issue: XdIssue, prototype: XdCustomFieldPrototype) =
            isEmpty(prototype.type.getValues(issue.entity, prototype.entity))

    open fun filter(value: IFieldValue<*>, context: IContext, me: XdUser) : XdQuery<XdIssue>? {
        return when (value) {
            is EmptyCustomFieldValue -> {
                val field: XdProjectCustomField = value.fieldValue as XdProjectCustomField
                // Limits the query to issues of the field's own project before the empty filter,
                // since one prototype can have instances in several projects.
                filterEmptyField(XdIssue.filter { it.project eq field.project }, field.prototype)
            }
            else -> {
                null
            }
        }
    }

    open fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? = when (value) {
        is EmptyCustomFieldValue -> {
            val field: XdProjectCustomField = value.fieldValue as XdProjectCustomField
            // An issue from another project gives false even when its value is empty.
            field.project == issue.project && matchesEmptyField(issue, field.prototype)
        }
        else -> {
            null
        }
    }

    open fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        if (value is EmptyCustomFieldValue) {
            val field: XdProjectCustomField = value.fieldValue as XdProjectCustomField
            if (field.project == issue.project) {
                // Clears the value by setting null; issues of other projects are left unchanged
                // and give false.
                field.prototype.setValue(issue, null)
                return true
            }
        }
        return false
    }
}
