// Stand-in for the host's issue permission helpers (jetbrains.charisma.persistence.security).
package jetbrains.charisma.persistence.security

import jetbrains.charisma.persistent.Permissions
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

/** The issues that are neither drafts nor deleted. */
fun Permissions.excludeDraftsAndDeleted(issues: XdQuery<XdIssue>): XdQuery<XdIssue> =
    issues.query((XdIssue::isDraft ne true) and (XdIssue::deleted ne true))
