/*
 * Date-only field type that stores each value as noon UTC of its calendar day, so the stored
 * number carries no time of day.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service("dateFieldType")
open class DateFieldType : AbstractDateFieldType() {

    @PostConstruct
    fun setup() {
        setName("date")
        localizationId = "youtrack.customfieldtype.date"
    }

    override fun getValueType(): String = "instant"

    override fun getValueRenderer(nullValueText: String) = DateValueRenderer(nullValueText,dateFormatters)

    override fun setValue(e: Entity, prototype: Entity, value: Long?) = super.setValue(e, prototype, value.normalize())

    /**
     * DateTime(it) reads the instant in the JVM default zone; its day is kept, the time is set to
     * noon and those fields are reread in UTC.
     */
    private fun Long?.normalize(): Long? = this?.let { DateTime(it) }?.withTime(12, 0, 0, 0)?.withZoneRetainFields(DateTimeZone.UTC)?.millis

    /**
     * Takes the calendar fields from the given DateTime's own zone, not the JVM default, and calls
     * super.setValue so normalize is not applied a second time.
     */
    override fun setDateValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: DateTime?) {
        super.setValue(issue.entity, prototype.entity,
                value?.withZoneRetainFields(DateTimeZone.UTC)?.withTime(12, 0, 0, 0)?.millis)
    }
}
