/*
 * Declares how to read a period custom field's value on an issue as a nullable count of minutes.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface PeriodFieldTypeExt {
    fun getValueInMinutes(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Int?
}
