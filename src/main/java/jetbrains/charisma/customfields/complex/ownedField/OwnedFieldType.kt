/*
 * Supplies the shared behaviour of owned-field custom field types: which parser tree keys they
 * use, which one identifies their values, and how a new bundle entity is created.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface OwnedFieldType: BundleTypeProvider<XdOwnedField> {

    /**
     * Builds a fresh list on each read; the owned-field key sits alongside keys for empty values,
     * open ranges and archived group values.
     */
    override val treeKeys: Iterable<PrefixIterableKey<out Any>>
        get() = listOf(
                emptyCustomFieldTreeKey,
                openRangeTreeKey,
                ownedFieldTreeKey,
                archivedGroupValueTreeKey
        )

    override val key: PrefixIterableKey<BaseFieldValue<XdOwnedField>>
        get() = ownedFieldTreeKey

    override fun createBundle(name: String): XdOwnedFieldBundle {
        return XdOwnedFieldBundle.new { this.name = name }
    }
}
