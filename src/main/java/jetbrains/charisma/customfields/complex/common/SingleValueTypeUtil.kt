package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.toXd

/**
 * Adding and removing a value of a single-value field: adding replaces the value of the issue, removing clears it
 * when the issue has that value.
 */
object SingleValueTypeUtil {
    fun addValue(issue: Entity, prototype: Entity, value: Any) {
        typeOf(prototype).setValue(issue, prototype, value)
    }

    fun removeValue(issue: Entity, prototype: Entity, value: Any) {
        val type = typeOf(prototype)
        if (type.getValue(issue, prototype) == value) {
            type.setValue(issue, prototype, null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun typeOf(prototype: Entity): XdCustomFieldType<Any> =
            prototype.toXd<XdAbstractCustomFieldPrototype>().type as XdCustomFieldType<Any>
}
