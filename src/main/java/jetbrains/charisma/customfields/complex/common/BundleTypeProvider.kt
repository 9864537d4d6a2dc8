/*
 * Describes a bundle kind: a filter key for values of type V, a factory for named bundles and a
 * set of tree keys.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey

interface BundleTypeProvider<V> {
    val key: PrefixIterableKey<BaseFieldValue<V>>

    fun createBundle(name: String): XdFieldBundle<*>

    val treeKeys: Iterable<PrefixIterableKey<*>>
}
