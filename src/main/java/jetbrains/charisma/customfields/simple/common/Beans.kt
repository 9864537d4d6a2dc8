/*
 * Top-level accessors that look up simple field-type beans in the ServiceLocator by bean name and
 * cast them to the type each caller expects. Each call does a fresh lookup, since nothing is kept
 * here. If a bean has the wrong class, the cast throws ClassCastException at call time.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.PeriodFieldTypeExt
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.customfields.simple.date.DateFieldType
import jetbrains.charisma.customfields.simple.date.DateTimeFieldType
import jetbrains.charisma.customfields.simple.floatType.FloatFieldType
import jetbrains.charisma.customfields.simple.integer.IntegerFieldType
import jetbrains.charisma.customfields.simple.string.StringFieldType
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.joda.time.Period

fun getDateFieldType(): DateFieldType = ServiceLocator.getBean("dateFieldType") as DateFieldType

fun getDateTimeFieldType(): DateTimeFieldType = ServiceLocator.getBean("dateTimeFieldType") as DateTimeFieldType

fun getIntegerFieldType(): IntegerFieldType = ServiceLocator.getBean("integerFieldType") as IntegerFieldType

fun getFloatFieldType(): FloatFieldType = ServiceLocator.getBean("floatFieldType") as FloatFieldType

fun getStringFieldType(): StringFieldType = ServiceLocator.getBean("stringFieldType") as StringFieldType

/**
 * The String type argument is erased, so only XdCustomFieldType itself is checked at runtime.
 */
fun getTextFieldType(): XdCustomFieldType<String> = ServiceLocator.getBean("textFieldType") as XdCustomFieldType<String>

/**
 * This shares the "periodFieldType" name with getPeriodFieldTypeExt, so that one bean must be both
 * XdCustomFieldType<Period> and PeriodFieldTypeExt.
 */
fun getPeriodFieldType(): XdCustomFieldType<Period> = ServiceLocator.getBean("periodFieldType") as XdCustomFieldType<Period>

fun getPeriodFieldTypeExt(): PeriodFieldTypeExt = ServiceLocator.getBean("periodFieldType") as PeriodFieldTypeExt
