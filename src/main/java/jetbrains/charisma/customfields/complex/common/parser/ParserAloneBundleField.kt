/*
 * Resolves search filters on a bundle-typed custom field that is not tied to one prototype.
 * getBaseFieldValue narrows any incoming value to a BundleCustomFieldValue, and the bundle of that
 * value's field then drives lookups of prototypes and project custom fields that the logged-in
 * user may read. acceptsFieldValue builds on getReadPermittedProjectCustomFields to decide whether
 * a value applies to the queried projects. filterIssues turns a prototype and a value into an
 * issue query by link equality.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.parser.XdAloneCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.main.isEmpty
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Security
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query

/**
 * The bundle type passed in gives both the key and the tree keys handed to the superclass.
 */
open class ParserAloneBundleField<T : XdField>(private val customFieldType: BundleCustomFieldType<*, *>)
    : XdAloneCustomField<T>(customFieldType.key, customFieldType.treeKeys) {

    override protected fun getCustomFieldType(): BundleCustomFieldType<*, *> {
        return customFieldType
    }

    /**
     * Any value that is not a bundle value is left to the superclass. For a bundle value, the
     * result is true only if some readable project field for its bundle exists and, when projects
     * are given, belongs to one of them.
     */
    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        if (value !is BundleCustomFieldValue) {
            return super.acceptsFieldValue(context, activity, projects, value)
        }
        // An empty project list accepts any readable project custom field
        return getReadPermittedProjectCustomFields(value, false, context).asSequence().any {
            // The project link is read straight from the entity and must be present, since the
            // non-null assertion throws otherwise.
            projects.isEmpty() || projects.contains(XdProject(it.entity.getLink("project")!!))
        }
    }

    override protected fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<T>? {
        // A null argument, or one of any other type, gives null, which the bundle lookups below
        // treat as "no match".
        return (filterField as? BundleCustomFieldValue) as BaseFieldValue<T>?
    }

    /**
     * Uses the read-with-removed access level, so prototypes of removed fields can be found. A
     * missing value or a field without a bundle gives an empty query.
     */
    override protected fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype> {
        val baseFieldValue = getBaseFieldValue(value)
        return if (baseFieldValue != null) {
            val bundle = baseFieldValue.fieldValue?.bundle
            if (bundle != null) {
                customFieldsSecurity.getPermittedCustomFieldPrototypes(xdLoggedInUser, bundle, Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED)
            } else {
                XdCustomFieldPrototype.emptyQuery()
            }
        } else {
            XdCustomFieldPrototype.emptyQuery()
        }

    }

    /**
     * Matches issues whose link, named by the prototype id, points at the value's entity. A null
     * value passes a null target.
     */
    override protected fun filterIssues(it: XdCustomFieldPrototype, value: T?): XdQuery<XdIssue> {
        return XdIssue.query(LinkEqual(it.id, value?.entity))
    }

    /**
     * The sorted flag only switches between sorted and unsorted read access. Both cases that have
     * no bundle yield an empty query.
     */
    override fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, sorted: Boolean, ctx: IContext): XdQuery<XdProjectCustomField> {
        val baseFieldValue = getBaseFieldValue(value)
        return if (baseFieldValue != null) {
            val bundle = baseFieldValue.fieldValue?.bundle
            if (bundle != null) {
                customFieldsSecurity.getPermittedProjectCustomFields(xdLoggedInUser, bundle,
                        if (sorted) Security.CustomFieldsAccess.SORTED_READ else Security.CustomFieldsAccess.UNSORTED_READ)
            } else {
                XdProjectCustomField.emptyQuery()
            }
        } else {
            XdProjectCustomField.emptyQuery()
        }
    }
}
