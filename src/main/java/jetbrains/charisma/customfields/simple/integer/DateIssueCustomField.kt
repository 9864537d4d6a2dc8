/*
 * Wraps a date custom field on an issue. A Long assigned to rawValue is read as milliseconds since
 * the epoch in UTC and stored through the date field type against the field's prototype. Any other
 * value, including null, goes to the inherited setter.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField
import jetbrains.charisma.customfields.simple.common.getDateFieldType
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import kotlinx.dnq.toXd
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@RestPublic
open class DateIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null)
    : SimpleIssueCustomField(issue, pcf) {

    override var rawValue: Any?
        get() = super.rawValue
        set(value) {
            if (value is Long) {
                val time = DateTime(value, DateTimeZone.UTC)
                // Both issue and projectCustomField must be set here, or the !! calls throw.
                getDateFieldType().setDateValue(issue!!.xdEntity, projectCustomField!!.entity.toXd<XdProjectCustomField>().prototype, time)
            } else {
                super.rawValue = value
            }
        }
}
