/*
 * Registers a converter from the date field type to the date-and-time type; init must run before
 * use because it sets the name and both types.
 */
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.customfields.simple.common.getDateFieldType
import jetbrains.charisma.customfields.simple.common.getDateTimeFieldType
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service
open class DateToDateTimeConverter : CustomFieldConverter() {

    @PostConstruct
    fun init() {
        name = "DateToDateTimeConverter"
        localizedNameGetter = Localization.dateToDateTime
        from = getDateFieldType()
        to = getDateTimeFieldType()
    }

    /**
     * Only the prototype's type changes, in place, and the same object is returned; no stored
     * value is rewritten here.
     */
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        prototype.changeType(to)
        return prototype
    }
}
