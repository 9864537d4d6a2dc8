package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter
import jetbrains.charisma.customfields.simple.common.dateFieldType
import jetbrains.charisma.customfields.simple.common.dateTimeFieldType
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service
open class DateToDateTimeConverter : CustomFieldConverter() {

    @PostConstruct
    fun init() {
        name = "DateToDateTimeConverter"
        localizedNameGetter = Localization.dateToDateTime
        from = dateFieldType
        to = dateTimeFieldType
    }

    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        prototype.changeType(to)
        return prototype
    }
}
