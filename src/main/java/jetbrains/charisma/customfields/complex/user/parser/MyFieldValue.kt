/*
 * Implements the "me" filter value, which resolves to whoever is logged in when it is used. The
 * base UserFieldValue is built with the guest user. getFieldValue and the user property therefore
 * fall back to the guest when no one is logged in. Filtering and matching ignore the stored value
 * and delegate to UserFieldValue's shared helpers with the caller's me argument. Description and
 * display name show the resolved user's visible name.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd

class MyFieldValue(
        private val valueName: String,
        private val _categorizedSynonym: MyFieldValue?,
        shouldSuggest: Boolean) : UserFieldValue(userService.guest.toXd(), shouldSuggest), IMyFieldValue<XdUser> {

    /**
     * The name comes from the constructor rather than from the user, so the keyword stays fixed
     * whoever is logged in.
     */
    override val name: String
        get() = valueName

    /**
     * Resolved on every call. The base value, the guest, is used only when no one is logged in.
     */
    override fun getFieldValue(): XdUser {
        return loggedInUserOrNull?.toXd<XdUser>() ?: super.getFieldValue()
    }

    override fun getDescription(): String {
        return Localization.itsMe(fieldValue.visibleName)
    }

    override fun getDisplayName(filterGroup: IField?): String {
        return Localization.meDisplayName(fieldValue.visibleName)
    }

    /**
     * Delegates using me, not fieldValue, so the result depends on the user passed by the caller.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return UserFieldValue.filter(filterGroup, me)
    }

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return UserFieldValue.matchesIssue(filterGroup, it, me)
    }

    override val categorizedSynonym: BaseFieldValue<*>
        get() = _categorizedSynonym ?: super.categorizedSynonym

    /**
     * Uses the same logged-in-or-guest fallback as getFieldValue, but reads the logged-in user
     * through a different accessor.
     */
    override val user: XdUser
        get() = xdLoggedInUserOrNull ?: userService.guest.toXd()

    /**
     * Unlike user, this reads the non-null logged-in accessor instead of falling back to the
     * guest.
     */
    override val isGuest: Boolean
        get() = xdLoggedInUser.isGuest
}
