// Stand-in for the host's query-language services (jetbrains.charisma.parser): date periods of date fields and
// the mentions of users in issues. The host defines them as beans "dateFieldService" and "mentionsProvider".
package jetbrains.charisma.parser

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

interface DateFieldService {
    /** Orders date values by the start of their period. */
    val dateRangeComparator: Comparator<IFieldValue<out Any>>

    fun isDatePeriodFieldValue(value: IFieldValue<*>?): Boolean

    /** The period from the start of [leftBound]'s period to the end of [rightBound]'s. */
    fun createRangeDatePeriod(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>): DatePeriod

    /** The named periods ("Today", "Last week" ...) for which [filter] finds issues among [issues]. */
    fun findDatePeriodFieldValues(issues: XdQuery<XdIssue>, filter: (DatePeriod, String) -> XdQuery<XdIssue>): Iterable<IFieldValue<*>>?
}

interface MentionsProvider {
    fun getIssues(user: XdUser): XdQuery<XdIssue>
    fun isMentioned(issue: XdIssue, user: XdUser): Boolean
}

val dateFieldService: DateFieldService
    get() = ServiceLocator.getBean("dateFieldService") as DateFieldService

val mentionsProvider: MentionsProvider
    get() = ServiceLocator.getBean("mentionsProvider") as MentionsProvider
