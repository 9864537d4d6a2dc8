/*
 * Supplies the build-specific parts shared by bundle field types over XdBuild. It gives the
 * prefix-tree key that identifies build values and the set of tree keys the query parser consults
 * for these fields. It also creates new named builds bundles. Both build field types mix it in.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface BuildType : BundleTypeProvider<XdBuild> {
    override val key: IdentityPrefixCollectionKey<BaseFieldValue<XdBuild>>
        get() = buildTreeKey

    /**
     * The list builds a new list on each access, covering empty values, open ranges, build names
     * and archived groups.
     */
    override val treeKeys: Iterable<PrefixIterableKey<*>>
        get() = listOf(
            emptyCustomFieldTreeKey,
            openRangeTreeKey,
            buildTreeKey,
            archivedGroupValueTreeKey
        )

    /**
     * Only the name is set here, so other bundle properties keep their defaults.
     */
    override fun createBundle(name: String): XdBuildsBundle {
        return XdBuildsBundle.new { this.name = name }
    }
}
