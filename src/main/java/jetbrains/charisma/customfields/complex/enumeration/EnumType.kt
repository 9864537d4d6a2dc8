/*
 * Default enum-specific behaviour for bundle field types: the tree key for enum values, the keys
 * the parser offers, and creation of named enum bundles.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface EnumType : BundleTypeProvider<XdEnumField> {
    override val key: EnumTreeKey
        get() = enumTreeKey

    /**
     * A new list is built on each read, holding the empty-value, open-range, enum and
     * archived-group keys in that order.
     */
    override val treeKeys: Iterable<PrefixIterableKey<*>>
        get() = listOf(emptyCustomFieldTreeKey, openRangeTreeKey, enumTreeKey, archivedGroupValueTreeKey)

    /**
     * Creates a new persistent enum bundle whose name is the given string.
     */
    override fun createBundle(name: String): XdEnumFieldsBundle = XdEnumFieldsBundle.new { this.name = name }
}
