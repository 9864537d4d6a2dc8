/*
 * Top-level accessors that fetch the single- and multi-version field type beans by name from the
 * service locator on each read.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleVersionFieldType: SingleVersionFieldType
    get() = ServiceLocator.getBean("singleVersionFieldType") as SingleVersionFieldType

val multiVersionFieldType: MultiVersionFieldType
    get() = ServiceLocator.getBean("multiVersionFieldType") as MultiVersionFieldType
