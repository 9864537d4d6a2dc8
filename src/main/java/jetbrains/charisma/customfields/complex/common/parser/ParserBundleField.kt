/*
 * Supports query-language handling for custom fields whose values are bundle elements: filtering
 * issues by one value, building range queries over element ordinals, sorting, checking a value
 * before it is set, and listing the values in use. Filters and ranges all end as XdIssue queries
 * on the link named by the prototype id. A range is first reduced to per-bundle ordinal bounds. It
 * then becomes either one LinkEqual query per matching enum element or a single ordinal range
 * condition. Subclasses supply the field type and selectValues, which getUsedValues relies on for
 * the non-empty values.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.parser.EmptyCustomFieldValue
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.main.getSize
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinksEqualDecorator
import jetbrains.exodus.query.SortByLinkProperty
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

abstract class ParserBundleField(customFieldPrototype: XdCustomFieldPrototype) : CategorizedCustomField(customFieldPrototype) {
    abstract override fun getCustomFieldType(): BundleCustomFieldType<*, *>

    /**
     * Reads getCustomFieldType() on each access; the JvmName is needed because the default getter
     * of a property with this name would clash on the JVM with the getCustomFieldType() method.
     */
    private val customFieldType: BundleCustomFieldType<*, *>
        @JvmName("bundleCustomFieldType") get() = getCustomFieldType()

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return customFieldType.treeKeys
    }

    val key: PrefixIterableKey<out BaseFieldValue<out XdField>> get() = customFieldType.key

    override fun supportVisualFiltering() = true

    /**
     * A GroupField builds its own filter, and a bundle value filters all issues through the field
     * type; every other value goes to the superclass.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? = when (value) {
        is GroupField -> value.filter(prototype)
        is BundleCustomFieldValue -> {
            val field = value.fieldValue
            customFieldType.filterIssuesByValue(XdIssue.all(), prototype, field)
        }
        else -> super.filter(value, context, me)
    }

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // Archived-group values are accepted for any set of projects without further checks.
        if (value is GroupArchivedFieldValue) {
            return true
        }
        if (value !is BundleCustomFieldValue) {
            return super.acceptsFieldValue(context, activity, projects, value)
        }

        // for a few projects check each one, otherwise compare with the projects using the value
        val size = projects.getSize()
        // With 1 to 4 projects, each project is tested on its own. With 0 or more than 4, one call
        // fetches the projects using the value. For example, 3 projects cost three
        // isProjectUsingValue calls, while 10 projects cost one getProjectsUsingValue call.
        if (1 <= size && size <= 4) {
            return acceptsFieldValue(projects.filter { value.isProjectUsingValue(it, prototype) }.toSet())
        }

        return acceptsFieldValue(projects.toList(), value.getProjectsUsingValue(prototype))
    }

    override val fieldValuesComparator: Comparator<IFieldValue<*>>
        get() = ParserBundleFieldFieldValuesComparatorClosure

    override fun getIssueRange(
        leftBound: IFieldValue<*>,
        rightBound: IFieldValue<*>,
        context: IContext,
        me: XdUser
    ): XdQuery<XdIssue>? =
        getRange(leftBound, rightBound)?.let {
            // getRange yields null unless both bounds are bundle values of the same bundle, so the
            // whole result is then null.
            getRangeQuery(it.first, it.second, it.third)
        }

    open fun getIssueRange(
        leftBound: List<IFieldValue<*>>,
        rightBound: List<IFieldValue<*>>,
        context: IContext,
        me: XdUser,
        assertMaxValues: ((Int) -> Unit)
    ): XdQuery<XdIssue>? {
        // Maps each bundle to the smallest ordinal among the left-bound values; for example, left
        // ordinals 3 and 1 in one bundle keep 1.
        val leftBundlesSet = HashMap<XdBundle<*>, Int>() //field with ordinal
        var leftBoundIsOpen = false
        var rightBoundIsOpen = false
        // Only left-bound bundles can clear this flag, so right-only bundles don't affect the enum
        // path.
        var allEnums = true

        leftBound.forEach { value ->
            if (value is OpenRangeFieldValue) {
                leftBoundIsOpen = true
            }
            getRangeEnd(value)?.let {
                val bundle = it.first
                if (bundle !is XdEnumFieldsBundle) {
                    allEnums = false
                }
                val ordinal = it.second

                val min = leftBundlesSet[bundle]
                if (min == null || ordinal < min) {
                    leftBundlesSet[bundle] = ordinal
                }
            }
        }

        // Maps each bundle to the largest ordinal among the right-bound values.
        val rightBundlesSet = HashMap<XdBundle<*>, Int>() //field with ordinal
        rightBound.forEach { value ->
            if (value is OpenRangeFieldValue) {
                rightBoundIsOpen = true
            }
            getRangeEnd(value)?.let {
                val bundle = it.first
                val ordinal = it.second

                val max = rightBundlesSet[bundle]
                if (max == null || ordinal > max) {
                    rightBundlesSet[bundle] = ordinal
                }
            }
        }

        // With both sides open, the bounds are ignored and the query matches any issue whose value
        // ordinal falls in the full Int range.
        if (rightBoundIsOpen && leftBoundIsOpen) {
            //all issues which have value for this field
            return getRangeQuery(null, null, null)
        }

        // An open side takes each bundle from the closed side with an extreme ordinal, and
        // putIfAbsent keeps any bound it already has. For example, left {B:2} with an open right
        // gives right {B:Int.MAX_VALUE}, which is the range 2..MAX.
        if (rightBoundIsOpen) {
            addOpenBounds(leftBundlesSet, rightBundlesSet, Int.MAX_VALUE)
        } else if (leftBoundIsOpen) {
            addOpenBounds(rightBundlesSet, leftBundlesSet, Int.MIN_VALUE)
        }

        var result: XdQuery<XdIssue>? = null
        // If either map is empty (for example, no bound was a bundle value), the result stays
        // null.
        if (rightBundlesSet.size != 0 && leftBundlesSet.size != 0) {
            var values = 0
            val totalEnumValues = leftBundlesSet.keys.sumBy { it.elementsCount }


            // Element-by-element expansion is used only when every left bundle is an enum bundle
            // and assertMaxValues accepts the total element count. An exception from that check is
            // swallowed here and switches to range queries.
            val proceedWithValues = allEnums && kotlin.runCatching { assertMaxValues(totalEnumValues) }.isSuccess

            val prototypeId = prototype.id

            // Starts from an empty query; bundles missing from the right map add nothing.
            result = leftBundlesSet.entries.fold(XdIssue.emptyQuery()) { query, entry ->
                val leftBundle = entry.key
                val r = rightBundlesSet[leftBundle]
                if (r != null) {
                    val l = entry.value

                    if (proceedWithValues) {
                        val e = leftBundle as XdEnumFieldsBundle
                        e.children.toList().fold(query) { s, field ->
                            var realL = l
                            var realR = r

                            // Swaps reversed bounds, so ordinals 5 and 2 give 2..5.
                            if (realL > realR) {
                                realL = r
                                realR = l
                            }
                            // Inclusive check: every element with an ordinal in realL..realR adds
                            // the issues linked to exactly that element.
                            if (realL <= field.ordinal && realR >= field.ordinal) {
                                s union XdIssue.query(LinkEqual(prototypeId, field.entity))
                            } else {
                                s
                            }
                        }
                    } else {
                        // Counts range queries and checks the running count each time; unlike the
                        // earlier check, an exception here propagates to the caller.
                        values++
                        assertMaxValues(values)
                        //TODO: Consider case when one of the values with min ordinal is Any - apply all range that way as well on Closed and None
                        val rangeQuery = getRangeQuery(leftBundle, l, r)
                        query union rangeQuery
                    }
                } else {
                    query
                }
            }
        }
        return result
    }

    private fun addOpenBounds(source: HashMap<XdBundle<*>, Int>, target: HashMap<XdBundle<*>, Int>, value: Int) {
        val it = source.keys.iterator()
        while (it.hasNext()) {
            target.putIfAbsent(it.next(), value)
        }
    }

    /**
     * Null ordinals widen to Int.MIN_VALUE and Int.MAX_VALUE. With a bundle, two conditions on the
     * prototype link are joined with and: one compares against bundle, the other checks the
     * inclusive left..right range.
     */
    private fun getRangeQuery(bundle: XdBundle<*>?, l: Int?, r: Int?): XdQuery<XdIssue> {
        val prototypeId = prototype.id
        val left: Int = l ?: Int.MIN_VALUE
        val right: Int = r ?: Int.MAX_VALUE

        if (bundle != null) {
            return XdIssue.query(
                LinksEqualDecorator(
                    prototypeId,
                    ParserBundleFieldGetRangeQueryClosure1x1.eq(bundle),
                    XdField.entityType
                ) and LinksEqualDecorator(
                    prototypeId,
                    (left..right).contains(ParserBundleFieldGetRangeQueryClosure1x2),
                    XdField.entityType
                )
            )
        } else {
            return XdIssue.query(
                LinksEqualDecorator(
                    prototypeId,
                    (left..right).contains(ParserBundleFieldGetRangeQueryClosure2),
                    XdField.entityType
                )
            )
        }
    }

    /**
     * Non-bundle values, such as open-range markers, and elements without a bundle yield null, so
     * they never enter the range maps.
     */
    private fun getRangeEnd(rangeBound: IFieldValue<*>): Pair<XdBundle<*>, Int>? {
        if (rangeBound !is BundleCustomFieldValue) return null
        val fieldValue = rangeBound.fieldValue
        val bundle =
            fieldValue.bundle ?:
            return null
        return Pair(bundle, fieldValue.ordinal)
    }

    /**
     * Orders issues by a property of the element reached through the prototype link, ascending or
     * descending as asc says.
     */
    override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> =
        issues.query(
            SortByLinkProperty(
                null,
                customFieldType.getValueType(),
                ParserBundleFieldDoSortClosure.reference.getDBName(XdField::class.entityType),
                prototype.id,
                asc
            )
        )

    /**
     * Returns false without delegating when the project's field isn't a bundle project field or
     * its bundle doesn't contain the element.
     */
    override fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean {
        if (value is BundleCustomFieldValue) {
            val field = prototype.getProjectCustomField(issue.project) as? XdBundleProjectCustomField ?: return false
            if (!field.bundle.children.contains(value.fieldValue)) return false
        }
        return super.setIssueValue(issue, value, context, me)
    }

    /**
     * Returns (bundle, lower ordinal, higher ordinal); for example, ordinals 7 and 3 give (bundle,
     * 3, 7). It returns null for non-bundle values, a missing bundle, or bounds in different
     * bundles.
     */
    protected fun getRange(leftBound: IFieldValue<*>?, rightBound: IFieldValue<*>?): Triple<XdBundle<*>, Int, Int>? {
        if (leftBound is BundleCustomFieldValue && rightBound is BundleCustomFieldValue) {
            val leftField = leftBound.fieldValue
            val rightField = rightBound.fieldValue
            val leftBundle = leftField.bundle ?: return null
            val rightBundle = rightField.bundle ?: return null
            if (leftBundle != rightBundle) {
                return null
            }
            var l = leftField.ordinal
            var r = rightField.ordinal
            if (r < l) {
                val c = l
                l = r
                r = c
            }
            return Triple(leftBundle, l, r)
        }
        return null
    }

    override fun getUsedValues(
        issues: XdQuery<XdIssue>,
        project: XdProject?,
        me: XdUser,
        useMeValue: Boolean
    ): Iterable<IFieldValue<*>>? {
        // Issues that have no value for this field.
        val emptyValueIssues = customFieldType.filterIssuesByValue(issues, prototype, null)
        // empty values of the fields in projects that have issues without a value
        val emptyValueProjects = emptyValueIssues.mapDistinct(ParserBundleFieldGetUsedValuesEmptyValueProjectsClosure.reference)
        // Field instances in the projects of the empty-valued issues that me can read, each turned
        // into the empty-value keyword; instances without a keyword are dropped.
        val emptyFields = prototype.instances
            .intersect(emptyValueProjects.flatMapDistinct(ParserBundleFieldGetUsedValuesEmptyFieldsClosure.reference))
            .asIterable()
            .mapNotNull {
                if (!it.isAccessible(Operation.READ, me)) {
                    null
                } else {
                    EmptyCustomFieldValue.findKeyWord(prefixTrees, it)
                }
            }

        // The remaining issues carry a value, and selectValues maps them to elements.
        val issuesWithValues = issues exclude emptyValueIssues
        // The sort key depends on whether a project was given.
        val sortProperty = if (project != null) {
            ParserBundleFieldGetUsedValuesSortPropertyClosure
        } else {
            ParserBundleFieldGetUsedValuesSortPropertyClosure2
        }
        val values = selectValues(issuesWithValues).sortedBy(sortProperty)

        // Elements with no keyword in the prefix trees are dropped.
        val nonEmptyFields = values.asIterable().mapNotNull {
            BundleCustomFieldValue.findKeyWord(prefixTrees, it, key)
        }
        // Empty-value keywords come first, followed by the sorted non-empty values.
        return emptyFields + nonEmptyFields
    }

    /**
     * Must return the elements linked from the given issues for this field.
     */
    protected abstract fun selectValues(issues: XdQuery<XdIssue>): XdQuery<XdField>
}
