// Stand-in for the host's "watch an issue" (jetbrains.youtrack.persistent.tag): adds the issue to the user's star tag.
package jetbrains.youtrack.persistent.tag

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

fun watch(issue: XdIssue, user: XdUser) {
    starService.findOrCreateStar(user).tagIssue(issue)
}
