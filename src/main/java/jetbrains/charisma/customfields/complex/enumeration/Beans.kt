/*
 * Gives typed access to the single-value and multi-value enum field type beans, looked up by name
 * in ServiceLocator and cast on every read.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleEnumFieldType: SingleEnumFieldType get() = ServiceLocator.getBean("singleEnumFieldType") as SingleEnumFieldType
val multiEnumFieldType: MultiEnumFieldType get() = ServiceLocator.getBean("multiEnumFieldType") as MultiEnumFieldType
