/*
 * Carries out user-valued commands, acting only when the field is the predefined star field. Users
 * come in through the constructor and addUser, and the same list drives both the shown text and
 * the execution. When the command type is neither unstar nor remove, each distinct user watches
 * the issue. Otherwise, for each user, the user's star tag is removed from the duplicates that
 * getDuplicatesWithTag returns for the issue and tag. For any other field, execute does nothing
 * and getPresentation returns null.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.keyword.predefinedFieldStar
import jetbrains.charisma.persistent.currentUser
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.tag.watch
import jetbrains.youtrack.service.issueDuplicateService

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd

import webr.framework.function.HtmlStringUtil

class UserCommandExecutor : ICommandExecutor {
  /**
   * May hold repeats, but every reader applies distinct(), so each user is shown and acted on
   * once.
   */
  val users: MutableList<XdUser> = ArrayList()
  private val field: IField
  val commandType: PredefinedCommandType?

  private constructor(field: IField, commandType: PredefinedCommandType?) {
    this.field = field
    this.commandType = commandType
  }

  constructor(field: IField, commandType: PredefinedCommandType?, user: XdUser) : this(field, commandType) {
    addUser(user)
  }

  override fun getField(): IField = field

  override fun isTailCommand(): Boolean {
    return false
  }

  fun addUser(user: XdUser) {
    users.add(user)
  }

  fun getMatchedUsers(): String {
    val sb = StringBuilder()

    var first = true

    // Full names are joined by single spaces, e.g. users A, B, A give "A B".
    for (it in users.distinct()) {
      if (!first) {
        sb.append(" ")
      } else {
        first = false
      }
      // The logged-in user is shown with getMeInLocale instead of a full name.
      if (it == currentUser.get().toXd<XdUser>()) {
        sb.append(singleUserFieldType.getMeInLocale())
      } else {
        sb.append(it.fullName)
      }
    }

    return sb.toString()
  }

  override fun getPresentation(): String? {
    if (field == predefinedFieldStar) {
      val userNames = getMatchedUsers()
      // Any other type, including null, counts as starring.
      return if (PredefinedCommandType.unstar != commandType && PredefinedCommandType.remove != commandType) {
        // Names are HTML-escaped before they are wrapped in the bold span.
        Localization.starIssueForUsers("<span class=\"bold\">" + HtmlStringUtil.html(userNames) + "</span>")
      } else {
        Localization.unstarIssueForUsers("<span class=\"bold\">" + HtmlStringUtil.html(userNames) + "</span>")
      }
    }
    return null
  }

  override fun getDebugDescription(): String {
    return getMatchedUsers()
  }

  override fun execute(issue: XdIssue) {
    if (field == predefinedFieldStar) {
      executeStarring(issue)
    }
  }

  private fun executeStarring(issue: XdIssue) {
    if (PredefinedCommandType.unstar != commandType && PredefinedCommandType.remove != commandType) {
      executeStarChange(issue, true)
    } else {
      executeStarChange(issue, false)
    }
  }

  private fun executeStarChange(issue: XdIssue, add: Boolean) {
    if (add) {
      for (it in users.distinct()) {
        watch(issue, it)
      }
    } else {
      for (user in users.distinct()) {
        var star: XdIssueTag? = starService.findStar(user)
        // Users without a star tag are skipped.
        if (star != null) {
          for (duplicate in issueDuplicateService.getDuplicatesWithTag(issue, star).asSequence()) {
            star.untagIssue(duplicate)
          }
        }
      }
    }
  }

}
