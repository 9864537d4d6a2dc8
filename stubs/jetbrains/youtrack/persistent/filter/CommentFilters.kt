// Stand-in for the host's comment search helpers (jetbrains.youtrack.persistent.filter).
package jetbrains.youtrack.persistent.filter

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.reactions
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

/** The comments [user] may read: not deleted, on issues the user may read. */
fun XdQuery<XdIssueComment>.applyReadPermissions(user: XdUser): XdQuery<XdIssueComment> =
    query(XdIssueComment::deleted ne true).asSequence()
        .filter { it.issue.isAccessible(Operation.READ, user) }
        .map { it.entity }.toList().asQuery(XdIssueComment)

/** Issues [user] commented on. */
fun getCommentedIssues(user: XdUser): XdQuery<XdIssue> =
    XdIssueComment.query(XdIssueComment::author eq user).mapDistinct(XdIssueComment::issue)

/** Issues with a comment [user] reacted to. */
fun getIssuesWithReactedComments(user: XdUser): XdQuery<XdIssue> =
    XdIssueComment.all().asSequence()
        .filter { comment -> comment.reactions.asSequence().any { it.author == user } }
        .map { it.issue.entity }.distinct().toList().asQuery(XdIssue)
