// Stand-in for the host's issue entity (jetbrains.youtrack.core.persistent.issue): only the properties and
// links the module reads or writes. Drafts are issues with isDraft = true; deleted issues have deleted = true.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.charisma.persistent.IssueImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdStringProp

class XdIssue(entity: Entity) : XdEntity(entity), XdVisibilityEntity {
    companion object : XdNaturalEntityType<XdIssue>("Issue", LegacyStoreContainer) {
        init {
            DnqUtils.setPersistentClassInstance("Issue", IssueImpl())
        }

        fun getDrafts(project: XdProject): XdQuery<XdIssue> =
            query((XdIssue::project eq project) and (XdIssue::isDraft eq true))
    }

    var project: XdProject by xdLink1(XdProject::issues)
    var numberInProject by xdIntProp()
    var summary by xdStringProp()
    var description by xdStringProp()
    var reporter: XdUser by xdLink1(XdUser)
    var updatedBy: XdUser by xdLink1(XdUser)
    var resolved by xdNullableLongProp()
    var isDraft by xdBooleanProp()
    var deleted by xdBooleanProp()
    var votes by xdIntProp()
    var permittedOwner by xdLink0_1(XdUser)
    override val permittedUser by xdLink0_N(XdUser)
    override val permittedGroup by xdLink0_N(XdUserGroup)

    /** "SHORTNAME-N", the issue's readable id. */
    val key: String get() = "${project.shortName}-$numberInProject"

    /** Visibility is restricted to some users or groups. */
    override val isSecured: Boolean get() = permittedUser.entityIterable.any() || permittedGroup.entityIterable.any()
}
