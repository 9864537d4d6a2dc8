// Stand-in for the host's query-language dictionaries (jetbrains.charisma.parser.filter): looking a value up in
// the prefix trees.
@file:JvmName("PrefixTreeInstallerKt")

package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.CharSequenceIterable
import jetbrains.youtrack.parser.api.PrefixIterableKey

/** The value of type [valueClass] stored under [keyword] in the tree of [key] whose field value is [value]. */
fun <T> findKeyWord(trees: IPrefixTrees, valueClass: Class<*>, keyword: String?, key: PrefixIterableKey<*>, value: T?): IFieldValue<*>? {
    if (keyword.isNullOrEmpty()) return null
    @Suppress("UNCHECKED_CAST")
    return trees.read(key as PrefixIterableKey<Any?>) { tree ->
        val iterator = tree.prefixIterator()
        if (iterator.move(CharSequenceIterable(keyword))) {
            iterator.getValues(null).firstOrNull { valueClass.isInstance(it) && (it as IFieldValue<*>).fieldValue == value } as IFieldValue<*>?
        } else null
    }
}
