// Stand-in for the host's resolved-date upkeep (jetbrains.youtrack.persistent.issue): an issue gets its resolved
// time when it becomes resolved and loses it when reopened. Whether an issue is resolved is asked from
// [resolvedStatus], which the start may set (by default: the issue keeps its current status).
package jetbrains.youtrack.persistent.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue

object IssueResolution {
    var resolvedStatus: (XdIssue) -> Boolean = { it.resolved != null }
}

fun XdIssue.updateResolvedDateAndUntag() {
    val isResolved = IssueResolution.resolvedStatus(this)
    if (isResolved && resolved == null) {
        resolved = System.currentTimeMillis()
    } else if (!isResolved && resolved != null) {
        resolved = null
    }
}
