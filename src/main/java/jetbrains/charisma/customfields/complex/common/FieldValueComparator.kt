package jetbrains.charisma.customfields.complex.common

import java.util.Comparator

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.parser.filter.BaseFieldValue

/**
 * Order of the values of a bundle field in its prefix tree: values of bundle elements in the order of their bundle
 * (see XdFieldComparator), other values by name after them.
 */
class FieldValueComparator<T> : Comparator<T> {
    override fun compare(v0: T, v1: T): Int {
        val f0 = fieldOf(v0)
        val f1 = fieldOf(v1)
        return when {
            f0 != null && f1 != null -> XdFieldComparator.compare(f0, f1)
            f0 != null -> -1
            f1 != null -> 1
            else -> nameOf(v0).compareTo(nameOf(v1))
        }
    }

    private fun fieldOf(value: T): XdField? = ((value as? BaseFieldValue<*>)?.fieldValue ?: value) as? XdField

    private fun nameOf(value: T): String = (value as? BaseFieldValue<*>)?.name ?: value.toString()
}
