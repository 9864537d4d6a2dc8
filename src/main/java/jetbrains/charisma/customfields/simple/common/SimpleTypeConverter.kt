/*
 * Base converter used when a field's prototype changes. Only the first old value is passed to
 * getNewValue, and empty input or a null result yields an empty list.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.ChangingPrototypeCustomFieldConverter
import jetbrains.charisma.customfields.persistence.XdProjectCustomField

abstract class SimpleTypeConverter : ChangingPrototypeCustomFieldConverter() {
    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> =
            values.firstOrNull()?.let { getNewValue(it)?.let { listOf(it) } ?: emptyList<Any>() }
                    ?: emptyList<Any>()

    /**
     * A null result drops the value from the converted list.
     */
    protected abstract fun getNewValue(value: Any): Any?
}
