/*
 * Date-and-time field type that stores the given instant's milliseconds unchanged and hands
 * rendering to DateTimeValueRenderer.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.joda.time.DateTime
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service("dateTimeFieldType")
open class DateTimeFieldType : AbstractDateFieldType() {

    @PostConstruct
    fun setup() {
        setName("date and time")
        localizationId = Localization.dateTimeName
    }

    override fun getValueType(): String = "dateTime"

    override fun getValueRenderer(nullValueText: String) = DateTimeValueRenderer(nullValueText,dateFormatters)

    /**
     * Calls the virtual setValue, which this class does not override, so no noon normalization is
     * applied; null is passed through as null.
     */
    override fun setDateValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: DateTime?) {
        setValue(issue.entity, prototype.entity, value?.millis)
    }
}
