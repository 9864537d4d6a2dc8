/*
 * Declares a Kotlin extension of PeriodFieldTypeExt that reads a period field's value on an issue
 * as a nullable whole number of minutes.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.timeTracking.PeriodFieldTypeExt
import jetbrains.youtrack.persistent.XdIssue

interface PeriodFieldTypeExtKt : PeriodFieldTypeExt {
    fun getValueInMinutes(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Int?
}
