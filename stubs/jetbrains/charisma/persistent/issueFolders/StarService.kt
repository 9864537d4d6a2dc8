// Stand-in for the host's star tags (jetbrains.charisma.persistent.issueFolders): each user has one tag named
// "Star" holding the issues the user watches.
package jetbrains.charisma.persistent.issueFolders

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.asSequence
import java.util.Locale

class StarService {
    val starName: String = "Star"

    fun getStarNameInLocale(locale: Locale): String = starName

    fun findStar(user: XdUser): XdIssueTag? =
        XdIssueTag.all().asSequence().firstOrNull { it.owner == user && it.name == starName }

    fun findOrCreateStar(user: XdUser): XdIssueTag =
        findStar(user) ?: XdIssueTag.new { name = starName; owner = user }
}

val starService = StarService()
