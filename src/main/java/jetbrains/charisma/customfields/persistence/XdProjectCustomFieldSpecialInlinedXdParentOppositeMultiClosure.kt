package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.link.XdManyChildrenToParentLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1

// Builds the link from a project custom field to its parent project on first use.
class XdProjectCustomFieldSpecialInlinedXdParentOppositeMultiClosure(
        private val oppositeLink: KProperty1<XdProject, XdMutableQuery<XdProjectCustomField>>,
        private val dbPropertyName: String
) : () -> XdManyChildrenToParentLink<XdProjectCustomField, XdProject> {

    /**
     * A new link object is built on each call. Its parent side is the project type, and the
     * project's fields query is the opposite end.
     */
    override fun invoke(): XdManyChildrenToParentLink<XdProjectCustomField, XdProject> {
        return XdManyChildrenToParentLink(XdProject::class.entityType, oppositeLink, dbPropertyName)
    }
}
