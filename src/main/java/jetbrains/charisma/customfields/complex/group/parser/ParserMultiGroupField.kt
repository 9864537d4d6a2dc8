/*
 * Adapts group-field query parsing to fields that hold several user groups per issue, reporting
 * the multi-group type and matching an issue when the filter's group is among its stored values.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.complex.group.GroupFieldType
import jetbrains.charisma.customfields.complex.group.multiGroupFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup

class ParserMultiGroupField(field: XdCustomFieldPrototype) : ParserGroupField(field) {

    override fun getCustomFieldType(): GroupFieldType<*> {
        return multiGroupFieldType
    }

    override val isMultivalue: Boolean
        get() = true

    override fun matchesIssue(issue: XdIssue, filterField: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        // Only a group value is checked here; any other filter form goes to the inherited
        // matching.
        if (filterField is GroupFieldValue) {
            val userGroup = (filterField as GroupFieldValue).fieldValue as XdUserGroup
            val values = multiGroupFieldType.getValues(issue.entity, customFieldPrototype)
            // Compares persistent entities, so the issue matches if any of its groups for this
            // field is the filter's group.
            return values.contains(userGroup.entity)
        }
        return super.matchesIssue(issue, filterField, context, me)
    }
}
