// Stand-in for the host's issue comment entity (jetbrains.youtrack.persistent): author, issue and text.
// The issue's comments and a comment's reactions are extensions in IssueExtensions.kt.
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdStringProp

class XdIssueComment(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueComment>("IssueComment", LegacyStoreContainer)

    var issue: XdIssue by xdLink1(XdIssue)
    var author: XdUser by xdLink1(XdUser)
    var text by xdStringProp()
    var deleted by xdBooleanProp()
}
