// Stand-in for the host's query-language services (jetbrains.charisma.parser): date periods of date fields and
// the mentions of users in issues. The host defines them as beans "dateFieldService" and "mentionsProvider" (here: "@login" in the summary, description or a comment).
package jetbrains.charisma.parser

import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.comments
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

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

/** The issues whose summary, description or a comment names the user as "@login". */
@Component("mentionsProvider")
class TextMentionsProvider : MentionsProvider {
    override fun getIssues(user: XdUser): XdQuery<XdIssue> =
        XdIssue.all().asSequence().filter { isMentioned(it, user) }.map { it.entity }.toList().asQuery(XdIssue)

    override fun isMentioned(issue: XdIssue, user: XdUser): Boolean =
        (listOf(issue.summary, issue.description) + issue.comments.asSequence().map { it.text }).any { it?.contains("@" + user.login) == true }
}

val mentionsProvider: MentionsProvider
    get() = ServiceLocator.getBean("mentionsProvider") as MentionsProvider
