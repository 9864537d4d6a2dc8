/*
 * Adapts a custom field prototype for issue search and commands. It names the field by locale,
 * registers aliases and reads issue values through the subclass's field type. It writes issue
 * values through the prototype and decides whether a value applies to a set of projects. getValues
 * lazily turns each raw value into an IFieldValue with the subclass's findKeyWord, or substitutes
 * a single empty value. The acceptsFieldValue overloads first narrow the projects using a value,
 * then check them against projects where the logged-in user may read this field.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.parser.BaseCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.customfields.persistence.getProjectsRequiringReadPermission
import jetbrains.charisma.customfields.persistence.getPermittedProjectCustomFields
import jetbrains.charisma.installation.localizationService
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.persistent.DatabaseUtils
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.charisma.user.visibleFieldsProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.additionalTreeKeysProvider
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.parser.api.PrefixIterableKey

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.toMutableSet

/**
 * The base class gets the raw prototype name in the default locale and the prototype's
 * presentation otherwise.
 */
abstract class CategorizedCustomField private constructor(val prototype: XdCustomFieldPrototype, mask: Int) :
    BaseCustomField(
        if (localizationService.isDefaultLocale) prototype.name else prototype.presentation, mask
) {

    /**
     * Starts at 0, is set to prototype.ordinal at the end of the init block and can later be
     * replaced by setOrdinal.
     */
    var ownOrdinal = 0

    protected abstract fun getCustomFieldType(): CustomFieldType<*, *>

    override fun isPrototyped(): Boolean {
        return true
    }

    override fun getCustomFieldPrototype(): Entity {
        return prototype.entity
    }

    /**
     * The own ordinal is added to the base one, so a base of 10 and an ownOrdinal of 3 give 13.
     */
    override val ordinal: Int
        get() = super.ordinal + ownOrdinal

    fun setOrdinal(ordinal: Int) {
        ownOrdinal = ordinal
    }

    /**
     * Issues that have the field are all issues minus those that filterEmptyField matches for this
     * prototype.
     */
    open fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return XdIssue.all() exclude filterEmptyField(XdIssue.all(), prototype)
    }

    open fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean {
        return !matchesEmptyField(issue, prototype)
    }

    open fun isVisible(user: XdUser): Boolean {
        return visibleFieldsProvider.isFieldVisible(user, prototype.entity)
    }

    open fun setVisible(user: XdUser, value: Boolean) {
        visibleFieldsProvider.setFieldVisible(user, this, value)
    }

    override fun supportVisualFiltering(): Boolean {
        return false
    }

    override fun getUniqueId(): String {
        return prototype.id
    }

    abstract fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*>

    /**
     * The field type supplies the raw values, and the returned Iterable builds a fresh lazy
     * iterator on each iterator() call, mapping values only as they are consumed.
     */
    override fun getValues(issue: XdIssue, me: XdUser, group: DateGrouping?): Iterable<IFieldValue<*>>? {
        @Suppress("UNCHECKED_CAST")
        val values = (getCustomFieldType() as CustomFieldType<Entity, *>).getValues(issue.entity, prototype.entity)
        return object : Iterable<IFieldValue<*>> {
            override fun iterator(): Iterator<IFieldValue<*>> = object : Iterator<IFieldValue<*>> {
                private val sourceIterator = values.iterator()
                // Becomes true after the first raw value or after the empty value is substituted,
                // so the empty value appears only when the source is empty on the very first
                // fetch.
                private var sourceIterated = false
                // Caches one lookahead so that repeated hasNext calls don't advance the source or
                // skip values.
                private var getNextValid = false
                private var next: IFieldValue<*>? = null

                override fun hasNext(): Boolean {
                    return getNext()
                }

                override fun next(): IFieldValue<*> {
                    // Clearing the cache makes the following hasNext or next fetch a new element.
                    if (getNext()) {
                        getNextValid = false
                        return next!!
                    }
                    throw NoSuchElementException()
                }

                // An issue without values yields the field's empty value once
                fun getNext(): Boolean {
                    // With raw values [a, b] the iterator yields a and then b, and afterwards
                    // returns false. With no raw values it yields the empty value once, and the
                    // next fetch returns false because sourceIterated is already set.
                    if (!getNextValid) {
                        getNextValid = true

                        val hasNext = sourceIterator.hasNext()
                        if (hasNext) {
                            sourceIterated = true
                            next = findKeyWord(sourceIterator.next(), group)
                            return true
                        }

                        if (sourceIterated) {
                            next = null
                            return false
                        }

                        // The empty value is looked up for the issue's project field, and if
                        // findKeyWord returns null, the iteration ends without yielding anything.
                        val projectCF = prototype.getProjectCustomField(issue.project)
                        next = EmptyCustomFieldValue.findKeyWord(prefixTrees, projectCF)
                        sourceIterated = true
                    }
                    return next != null
                }
            }
        }
    }

    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        // Empty values go to the base class. Any other value is unwrapped, a null value becomes an
        // empty list, and this branch reports success unconditionally.
        if (value is EmptyCustomFieldValue) {
            return super.setIssueValue(issue, value, context, me)
        }
        prototype.setValues(issue, listOfNotNull(value?.fieldValue))
        return true
    }

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        // The base keys come first, followed by keys supplied for this field by
        // additionalTreeKeysProvider.
        return super.getCommandTreeKeys(ctx) + additionalTreeKeysProvider.getTreeKeys(this, ctx)
    }

    override fun acceptsFieldValue(
        context: IContext, activity: IContext.Activity,
        projects: Iterable<XdProject>,
        value: IFieldValue<*>
    ): Boolean {
        // An empty value is accepted only when this prototype isn't removed, the value belongs to
        // the same prototype and the project check passes.
        if (value is EmptyCustomFieldValue) {
            val fieldValue = value.fieldValue as XdProjectCustomField
            return !prototype.isRemoved && prototype == fieldValue.prototype && acceptsFieldValue(projects, fieldValue)
        }
        // Open-range values are rejected unless a subclass overrides acceptsOpenRange.
        if (value is OpenRangeFieldValue) {
            return acceptsOpenRange()
        }
        return super.acceptsFieldValue(context, activity, projects, value)
    }

    open fun acceptsOpenRange(): Boolean {
        return false
    }

    open val valueRenderer: FieldValueRenderer
        get() = prototype.type.getValueRenderer("empty")


    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // An open-range value filters for issues where the field has any value.
        return if (value is OpenRangeFieldValue) {
            filterHasField(context, me)
        } else {
            super.filter(value, context, me)
        }
    }

    /**
     * Without context projects, every project using the value is considered. Otherwise the set is
     * intersected with the context: a value used in {A, B} with context {B, C} leaves {B}.
     */
    protected fun acceptsFieldValue(contextProjects: Collection<XdProject>?, projectsUsingValueForPrototype: XdQuery<XdProject>): Boolean {
        val entityIterable = projectsUsingValueForPrototype.entityIterable
        if (contextProjects.isNullOrEmpty()) {
            return acceptsFieldValue(DatabaseUtils.toIdSet(entityIterable))
        }
        val projectsWithValue = projectsUsingValueForPrototype.toMutableSet()
        projectsWithValue.retainAll(contextProjects)
        return acceptsFieldValue(projectsWithValue)
    }

    /**
     * An empty set is rejected at once. Otherwise the method is true if any project with a
     * readable field for the logged-in user, removed ones included, is among the given ids.
     */
    protected fun acceptsFieldValue(projectsWithValue: EntityIdSet): Boolean {
        if (projectsWithValue.isEmpty) return false

        val query = xdLoggedInUser.getPermittedProjectCustomFields(Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED, prototype)
        val projectsWithField = query.mapDistinct(XdProjectCustomField::project).entityIterable
        return projectsWithField.any { projectsWithValue.contains(it.id) }
    }

    /**
     * Works the same as the id-set overload but compares project entities instead of ids.
     */
    protected fun acceptsFieldValue(projectsWithValue: Set<XdProject>): Boolean {
        if (projectsWithValue.isEmpty()) return false

        val query = xdLoggedInUser.getPermittedProjectCustomFields(Security.CustomFieldsAccess.UNSORTED_READ_WITH_REMOVED, prototype)
        val projectsWithField = query.mapDistinct(XdProjectCustomField::project).asIterable()
        return projectsWithField.any { projectsWithValue.contains(it) }
    }

    override fun getPrivateProjects(filterField: IFieldValue<*>?): Collection<XdProject> {
        // The filterField argument is ignored, and the result depends only on this prototype and
        // the PRIVATE_READ_ISSUE permission.
        return getProjectsRequiringReadPermission(prototype, Permission.PRIVATE_READ_ISSUE).toList()
    }

    open fun canRemoveInProject(project: XdProject?): Boolean {
        // With no project, the prototype's defaults decide, and a project that lacks this field
        // counts as removable.
        if (project == null) {
            return prototype.defaults.canHaveNullValue
        }

        val projectCustomField = project.getProjectCustomField(prototype)
        return projectCustomField == null || projectCustomField.canBeEmpty
    }

    /**
     * Both secondary constructors reduce to the primary one; the second uses FieldAlias.ALL as the
     * mask.
     */
    constructor(field: XdCustomFieldPrototype, vararg flags: AliasFlag) : this(field, AliasFlag.toMask(*flags)) {}
    constructor(field: XdCustomFieldPrototype) : this(field, FieldAlias.ALL) {}

    init {
        // Runs after the base constructor and after ownOrdinal's initializer, so prototype aliases
        // are added to whatever the base set up.
        aliases = aliases + prototype.getAliases(1)
        if (!localizationService.isDefaultLocale) {
            val localizedName = prototype.localizedName
            // A default-name alias is added only when a distinct localized name exists, so the
            // unlocalized name still resolves. At this point ownOrdinal still holds 0, so that
            // alias is built with ordinal 0.
            if (!localizedName.isNullOrEmpty() && localizedName != prototype.name) {
                val defaultNameAlias = FieldAlias(ownOrdinal, prototype.name, false, *AliasFlag.decodeFromMask(mask))
                aliases = aliases + defaultNameAlias
            }
        }
        ownOrdinal = prototype.ordinal
    }
}
