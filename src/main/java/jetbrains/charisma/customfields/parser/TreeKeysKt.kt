/*
 * Top-level accessors that look up parser tree-key beans by name from ServiceLocator on every read
 * and cast each one to its expected type.
 */
@file:JvmName("TreeKeysKt")

package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.simple.integer.IntegerTreeKey
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.PrefixIterableKey

val openRangeTreeKey: OpenRangeTreeKey
    get() = ServiceLocator.getBean("openRangeTreeKey") as OpenRangeTreeKey

val integerTreeKey: IntegerTreeKey
    get() = ServiceLocator.getBean("integerTreeKey") as IntegerTreeKey

val dateTimeTreeKey: PrefixIterableKey<*>
    get() = ServiceLocator.getBean("dateTimeTreeKey") as PrefixIterableKey<*>

val datePeriodTreeKey: PrefixIterableKey<*>
    get() = ServiceLocator.getBean("datePeriodTreeKey") as PrefixIterableKey<*>

val emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey
    get() = ServiceLocator.getBean("emptyCustomFieldTreeKey") as EmptyCustomFieldTreeKey
