/*
 * Orders fields by ordinal and then by name, with nulls sorted last.
 */
package jetbrains.charisma.customfields.complex.common

import java.util.Comparator

import jetbrains.charisma.customfields.persistence.fields.XdField

object XdFieldComparator : Comparator<XdField?> {
    override fun compare(f0: XdField?, f1: XdField?): Int {
        if (f0 == f1) return 0
        if (f0 == null) return 1
        if (f1 == null) return -1

        val p0 = f0.ordinal
        val p1 = f1.ordinal

        // Equal ordinals fall back to comparing names alphabetically.
        return if (p0 == p1) f0.name.compareTo(f1.name) else p0 - p1
    }
}
