/*
 * Each property access looks up the named Spring bean and casts it to the group field type.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleGroupFieldType: SingleGroupFieldType
    get() = ServiceLocator.getBean("singleGroupFieldType") as SingleGroupFieldType

val multiGroupFieldType: MultiGroupFieldType
    get() = ServiceLocator.getBean("multiGroupFieldType") as MultiGroupFieldType
