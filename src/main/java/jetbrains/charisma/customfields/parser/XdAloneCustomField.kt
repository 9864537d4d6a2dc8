/*
 * Turns a parsed filter value into issue queries and in-memory issue checks for custom fields.
 * Subclasses supply the field type, the matching prototypes, the base field value and a
 * per-prototype issue query. Prototypes missing from the custom fields cache are dropped, and
 * results are combined across the rest by union or logical OR. When getBaseFieldValue yields null,
 * each override falls back to the BaseCustomField behaviour. It also collects the projects whose
 * issues need private read permission for the field's prototypes.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.getProjectsRequiringReadPermission
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.union

/**
 * The superclass receives the simple class name of the key, not the key itself; the tree keys are
 * stored and returned unchanged for every context.
 */
abstract class XdAloneCustomField<T : XdEntity>(key: PrefixIterableKey<*>, private val treeKeys: Iterable<PrefixIterableKey<*>>):
    BaseCustomField(key::class.simpleName!!) {

    protected abstract fun getCustomFieldType(): CustomFieldType<*, *>

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = treeKeys

    /**
     * With a base field value, the ids are those of the cached prototypes. Without one, an
     * EmptyCustomFieldValue gives the id of its project field's prototype, and anything else gives
     * an empty list.
     */
    override fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String> =
        getBaseFieldValue(value)?.let {
            getPrototypesWithoutRemoved(value).map { it.id }
        } ?: if (value is EmptyCustomFieldValue) listOf((value.fieldValue as XdProjectCustomField).prototype.id) else listOf()

    override fun acceptsFieldValue(
        context: IContext,
        activity: Activity,
        projects: Iterable<XdProject>,
        value: IFieldValue<*>
    ): Boolean = if (value is EmptyCustomFieldValue) {
        // An empty value is checked against its own project custom field instead of going through
        // the superclass path.
        acceptsFieldValue(projects, value.fieldValue as XdProjectCustomField)
    } else super.acceptsFieldValue(context, activity, projects, value)

    /**
     * The fold starts from an empty issue query, so if no cached prototypes remain the result is
     * an empty query, not null.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
        getBaseFieldValue(value)?.let { filterCreator ->
            val fieldValue = filterCreator.fieldValue as XdEntity?
            getPrototypesWithoutRemoved(filterCreator).fold(XdIssue.emptyQuery()) { accumulator, prototype ->
                accumulator.union(filterIssues(prototype, fieldValue as T?))
            }
        } ?: super.filter(value, context, me)


    protected abstract fun filterIssues(prototype: XdCustomFieldPrototype, value: T?): XdQuery<XdIssue>

    /**
     * The result is false when no cached prototypes remain, and later prototypes are skipped once
     * one matches because || short-circuits.
     */
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
        getBaseFieldValue(value)?.let { filterCreator ->
            val fieldValue = filterCreator.fieldValue as XdEntity?
            getPrototypesWithoutRemoved(filterCreator).fold(false) { seed, prototype ->
                seed || matchesIssue(issue, prototype, fieldValue as T?)
            }
        } ?: super.matchesIssue(issue, value, context, me)

    /**
     * The link named by the prototype id must exist in the issue entity metadata; if any metadata
     * lookup is missing, the result is false.
     */
    private fun matchesIssue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: T?): Boolean {
        val md = transientEntityStore.modelMetaData ?: return false
        val emd = md.getEntityMetaData(XdIssue.entityType) ?: return false
        val linkName = prototype.id
        val aemd = emd.getAssociationEndMetaData(linkName) ?: return false
        val cardinality = aemd.cardinality
        return if (cardinality.isMultiple()) {
            // Multi-valued links are read as an XdUserGroup query and tested for membership of the
            // value.
            val values = issue.entity.getLinks(linkName).asQuery(XdUserGroup)
            values.contains(value)
        } else {
            // A null value matches an issue that has no link under this name.
            issue.entity.getLink(linkName) == value?.entity
        }
    }

    /**
     * Delegates with sorted set to true.
     */
    fun getReadPermittedProjectCustomFields(value: IFieldValue<*>, ctx: IContext): XdQuery<XdProjectCustomField>? =
        getReadPermittedProjectCustomFields(value, true, ctx)

    abstract fun getReadPermittedProjectCustomFields(
        value: IFieldValue<*>,
        sorted: Boolean,
        ctx: IContext
    ): XdQuery<XdProjectCustomField>?

    // Only the prototypes that are still known to the custom fields cache
    private fun getPrototypesWithoutRemoved(value: IFieldValue<*>): Iterable<XdCustomFieldPrototype> =
        ((allCustomFieldsCache.allCustomFieldPrototypes)).intersect(getPrototypes(value).asIterable())

    protected abstract fun getPrototypes(value: IFieldValue<*>): XdQuery<XdCustomFieldPrototype>

    /**
     * A null filter field gives an empty list. Prototypes here are not checked against the cache,
     * and distinct removes projects shared by several prototypes.
     */
    override fun getPrivateProjects(filterField: IFieldValue<*>?): Collection<XdProject> =
            filterField?.let {
                getPrototypes(it).asIterable().flatMap { prototype ->
                    getProjectsRequiringReadPermission(prototype, Permission.PRIVATE_READ_ISSUE).asIterable()
                }.distinct()
            } ?: emptyList()

    /**
     * Returning null sends filter and matchesIssue to their superclass versions.
     */
    protected abstract fun getBaseFieldValue(filterField: IFieldValue<*>?): BaseFieldValue<T>?
}
