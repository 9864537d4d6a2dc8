// Stand-in for the host's tag entity (jetbrains.youtrack.persistent): a named tag of a user with its issues
// (a user's star is such a tag).
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdIssueTag(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueTag>("IssueTag", LegacyStoreContainer)

    var name by xdRequiredStringProp()
    var owner: XdUser by xdLink1(XdUser)
    val issues by xdLink0_N(XdIssue)

    fun tagIssue(issue: XdIssue) = issues.add(issue)

    fun untagIssue(issue: XdIssue) = issues.remove(issue)
}
