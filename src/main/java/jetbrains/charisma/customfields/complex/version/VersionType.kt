/*
 * Default implementation of the version bundle type. It names the query keys for version fields,
 * picks versionTreeKey as the main key, and creates new persistent bundles.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface VersionType : BundleTypeProvider<XdProjectVersion> {
    /**
     * A new list is built on each read, holding the empty-value, open-range, version,
     * version-group and archived-group keys in that order.
     */
    override val treeKeys: Iterable<PrefixIterableKey<*>>
        get() = listOf(
            emptyCustomFieldTreeKey, openRangeTreeKey, versionTreeKey, versionGroupTreeKey,
            archivedGroupValueTreeKey)

    override val key: PrefixIterableKey<BaseFieldValue<XdProjectVersion>>
        get() = versionTreeKey

    /**
     * Creates the entity inside the new{} initializer, so the given name is assigned before the
     * entity is returned.
     */
    override fun createBundle(name: String): XdProjectVersionsBundle = XdProjectVersionsBundle.new { this.name = name }

    companion object {
        // tree key of the version groups (released, archived)
        val CUSTOM_VERSION_GROUP: VersionGroupTreeKey
            get() = versionGroupTreeKey
    }
}
