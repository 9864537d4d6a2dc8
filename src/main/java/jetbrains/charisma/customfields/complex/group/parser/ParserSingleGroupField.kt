/*
 * Parses and matches a single-value user-group custom field in issue queries, using
 * singleGroupFieldType as its field type.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.group.GroupFieldType
import jetbrains.charisma.customfields.complex.group.singleGroupFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

class ParserSingleGroupField(field: XdCustomFieldPrototype) : ParserGroupField(field) {

    override fun getCustomFieldType(): GroupFieldType<*> {
        return singleGroupFieldType
    }

    /**
     * A group filter value matches only when the issue's one stored group equals it, so a null
     * filter group matches only when getValue also returns null. Other values go to the parent.
     */
    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value is GroupFieldValue) {
            val fieldValue = value.fieldValue as XdUserGroup?
            val group = prototype.getValue(issue)
            return group == fieldValue
        }
        return super.matchesIssue(issue, value, context, me)
    }
}
