// Stand-in for the host's duplicate issues (jetbrains.youtrack.service): the duplicates of an issue are the issues
// linked to it as "duplicates".
package jetbrains.youtrack.service

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.asSequence

class IssueDuplicateService {
    /** [issue] and the issues that duplicate it, those tagged with [tag]. */
    fun getDuplicatesWithTag(issue: XdIssue, tag: XdIssueTag): List<XdIssue> =
        tag.issues.asSequence().filter { candidate -> candidate == issue || issue.entity in candidate.entity.getLinks(DUPLICATES_LINK) }.toList()

    companion object {
        const val DUPLICATES_LINK = "duplicates"
    }
}

val issueDuplicateService = IssueDuplicateService()
