/*
 * Exposes the Spring bean named "archivedGroupValueTreeKey" as a typed property, fetched and cast
 * on each read.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator

val archivedGroupValueTreeKey: ArchivedGroupValueTreeKey get() = ServiceLocator.getBean("archivedGroupValueTreeKey") as ArchivedGroupValueTreeKey
