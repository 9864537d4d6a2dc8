// Stand-in for the host's own dictionaries of the query language (jetbrains.charisma.parser): the open range bound
// "*", the dates typed as yyyy-MM-dd (a day, in UTC) and the date service the module's date fields use
// (bean "dateFieldService"). The host's date parser knows many more forms; this one knows a day.
package jetbrains.charisma.parser

import jetbrains.charisma.customfields.parser.datePeriodTreeKey
import jetbrains.charisma.customfields.parser.dateTimeTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.parser.BaseCustomField
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.security.Operation
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixTree
import kotlinx.dnq.query.XdQuery
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.springframework.stereotype.Component

/** A day typed in a query: its field value is the period of the day; as a command it sets a date field to the day. */
class DayFieldValue(period: DatePeriod, name: String) : BaseFieldValue<DatePeriod>(period, name, "date", 0), ICommandExecutorFactory {
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean) =
        field is BaseCustomField && field.isPrototyped && context.isSelectedIssuesAccessible(Operation.UPDATE)

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext) = object : ICommandExecutor {
        override fun execute(issue: XdIssue) { (field as BaseCustomField).setIssueValue(issue, this@DayFieldValue, ctx, xdLoggedInUser) }
        override fun getField() = field
        override fun getPresentation() = "${field?.presentation} $name"
        override fun getDebugDescription() = presentation
        override fun isTailCommand() = false
    }
}

@Component("hostTreesCreator")
class HostTreesCreator : IPrefixTreeCreator {
    override val ordinal = 0

    @Suppress("UNCHECKED_CAST")
    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(openRangeTreeKey, PrefixTree<OpenRangeFieldValue>().apply { add("*", OpenRangeFieldValue()) },
            TreeKeyLocation.NONE, TreeKeyLocation.NONE, null)
        val days = object : PrefixIterable<Any> {
            override fun iterable(prefix: String): Iterable<Any> = listOfNotNull(runCatching {
                val start = LocalDate.parse(prefix).toDateTimeAtStartOfDay(DateTimeZone.UTC)
                DayFieldValue(DatePeriod(start.millis, start.plusDays(1).millis - 1, start), prefix)
            }.getOrNull())
        }
        trees.putReadOnlyTree(dateTimeTreeKey as jetbrains.youtrack.parser.api.PrefixIterableKey<Any>, days, TreeKeyLocation.NONE, TreeKeyLocation.NONE, null)
        trees.putTree(datePeriodTreeKey as jetbrains.youtrack.parser.api.PrefixIterableKey<Any>, PrefixTree<Any>(), TreeKeyLocation.NONE, TreeKeyLocation.NONE, null)
    }
}

@Component("dateFieldService")
class HostDateFieldService : DateFieldService {
    override val dateRangeComparator: Comparator<IFieldValue<out Any>> = compareBy { (it.fieldValue as? DatePeriod)?.from }

    override fun isDatePeriodFieldValue(value: IFieldValue<*>?) = value?.fieldValue is DatePeriod

    override fun createRangeDatePeriod(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>) =
        DatePeriod((leftBound.fieldValue as? DatePeriod)?.from, (rightBound.fieldValue as? DatePeriod)?.to)

    override fun findDatePeriodFieldValues(issues: XdQuery<XdIssue>, filter: (DatePeriod, String) -> XdQuery<XdIssue>): Iterable<IFieldValue<*>>? = null
}
