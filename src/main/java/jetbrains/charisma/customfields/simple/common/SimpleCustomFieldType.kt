/*
 * Base for single-valued custom field types. It keeps no prototype associations and creates no
 * alone field. It maps the multi-value API onto one value: setValues stores only the first
 * element, and getValues wraps the single value in a list. Adding and removing values are
 * delegated to SingleValueTypeUtil.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.complex.common.SingleValueTypeUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.keyword.BaseField
import jetbrains.exodus.entitystore.Entity

abstract class SimpleCustomFieldType<V : Any>: XdCustomFieldType<V>() {
    /**
     * Every pair of values compares equal unless a subclass overrides this.
     */
    override fun compare(val1: Any?, val2: Any?) = 0

    override fun isMultiValue() = false

    override fun registerAssociation(prototype: XdCustomFieldPrototype) {}

    override fun unregisterAssociation(prototype: XdCustomFieldPrototype) {}

    override fun getValueType(): String = valueClass.simpleName

    protected override fun createAloneCustomField(): BaseField? = null

    /**
     * A null or empty iterable passes null to setValue. The cast to V is unchecked, so a wrong
     * element type is not caught here.
     */
    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any?>?) {
        @Suppress("UNCHECKED_CAST")
        setValue(issue, prototype, values?.firstOrNull() as V?)
    }

    override fun addValue(issue: Entity, prototype: Entity, value: Any) =
            SingleValueTypeUtil.addValue(issue, prototype, value)

    override fun removeValue(issue: Entity, prototype: Entity, value: Any) =
            SingleValueTypeUtil.removeValue(issue, prototype, value)

    /**
     * A null value gives an empty list, and any other value gives a one-element list.
     */
    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any> =
            getValue(issue, prototype)?.let { listOf(it) } ?: emptyList<Any>()
}
