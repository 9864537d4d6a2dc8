/*
 * Spring component that, when prefix trees are assembled, registers an empty prefix tree of field
 * values under archivedGroupValueTreeKey. Group values can later be added to that tree and looked
 * up there by prefix.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.TreeKeyLocation
import org.springframework.stereotype.Component

@Component
class GroupValueTreeCreator : IPrefixTreeCreator {
    override val ordinal = 150

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(
            archivedGroupValueTreeKey,
            prefixIterableFactory.createPrefixTree<BaseFieldValue<*>>(),
            TreeKeyLocation.NONE, TreeKeyLocation.NORMAL, null)
    }
}
