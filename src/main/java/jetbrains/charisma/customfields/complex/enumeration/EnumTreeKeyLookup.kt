/*
 * Visible from Java as EnumTreeKeyKt; fetches the "enumTreeKey" bean on every read.
 */
@file:JvmName("EnumTreeKeyKt")

package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.springframework.configuration.runtime.ServiceLocator

val enumTreeKey: EnumTreeKey get() = ServiceLocator.getBean("enumTreeKey") as EnumTreeKey
