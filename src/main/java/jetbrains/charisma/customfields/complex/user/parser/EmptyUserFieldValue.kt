/*
 * Defines the "no user" value of user-type search filters, i.e. the value that matches issues
 * where a user field is unset. It is built with a keyword, an optional synonym that replaces the
 * inherited categorized synonym, and an optional special field. Each of the four predefined user
 * fields gets its own branch. For "voted by", it selects issues with no voters and names itself
 * with the unvoted label. For "by", "updated by" and "commented by", it matches nothing. The
 * companion finds the value in the parser's user prefix tree.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.userTreeKey
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.charisma.parser.filter.BaseEmptyFieldValue
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.voters
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

class EmptyUserFieldValue(
        keyword: String,
        private val _categorizedSynonym: EmptyUserFieldValue?,
        val specialField: IField?
) : BaseEmptyFieldValue<XdUser>(keyword, noUserDescription), AbstractPredefinedFieldValue {

    /**
     * Only the "voted by" field gets the special unvoted label; every other field, including null,
     * uses the base display name built from the no-user description.
     */
    override fun getDisplayName(filterGroup: IField?): String? {
        return when (filterGroup) {
            predefinedFieldVotedBy -> unvotedName
            else -> super.getDisplayName(filterGroup)
        }
    }

    /**
     * With no special field set, the "voted by" field is the default.
     */
    fun getAloneField(): IField? {
        return specialField ?: predefinedFieldVotedBy
    }

    /**
     * Accepts only the four predefined user fields. While a query is being suggested, it accepts
     * only the one equal to specialField. For example, with specialField null, "by" is rejected
     * during SUGGESTING_QUERY but accepted when activity is null or any other value.
     */
    fun acceptsPredefinedField(context: IContext,
                               activity: Activity?,
                               projects: Iterable<XdProject>?,
                               field: IField): Boolean {
        if (setOf(predefinedFieldBy, predefinedFieldUpdatedBy,
                        predefinedFieldVotedBy, predefinedFieldCommentedBy).contains(field)) {
            return field == specialField || activity != Activity.SUGGESTING_QUERY
        }
        return false
    }

    /**
     * For each predefined field this gives the same answer as matchesIssue. "Voted by" selects
     * issues whose voters link equals null, which is the query form of votes == 0. The other three
     * always yield an empty query, since every issue has a reporter and updater and an empty
     * "commented by" is not searched. Any other field yields null.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return when (filterGroup) {
            predefinedFieldBy -> emptyQuery(XdIssue)
            predefinedFieldUpdatedBy -> emptyQuery(XdIssue)
            predefinedFieldVotedBy -> XdIssue.query(LinkEqual(XdIssue::voters.getDBName(XdIssue::class.entityType), null))
            predefinedFieldCommentedBy -> emptyQuery(XdIssue)
            else -> null
        }
    }

    /**
     * Keep in step with filter: only "voted by" can match, and only when the issue has zero votes.
     */
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return when (filterGroup) {
            predefinedFieldBy -> false
            predefinedFieldUpdatedBy -> false
            predefinedFieldVotedBy -> it.votes == 0
            predefinedFieldCommentedBy -> false
            else -> null
        }
    }

    /**
     * The synonym passed to the constructor wins; without one, the inherited synonym is used.
     */
    override val categorizedSynonym: BaseFieldValue<*>
        get() = _categorizedSynonym ?: super.categorizedSynonym

    /**
     * Both supertypes supply this method, so the override has to pick one. It takes the
     * AbstractPredefinedFieldValue version.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return super<AbstractPredefinedFieldValue>.getHeavyRequestMessage(filterGroup)
    }

    companion object {

        /**
         * Searches the prefix trees under the user tree key for an EmptyUserFieldValue whose
         * description is the no-user text.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees): IFieldValue<*>? {
            return findKeyWord(keyWordBundle, EmptyUserFieldValue::class.java, noUserDescription, userTreeKey as PrefixIterableKey<*>, null)
        }

        /**
         * Read from Localization on every access rather than cached, so it follows the current
         * locale.
         */
        val noUserDescription: String
            get() = Localization.noUserDescription()

        val unvotedName: String
            get() = Localization.unvotedDescription()
    }
}
