// Stand-in for the host's query-language dictionaries (jetbrains.charisma.parser): installers that keep the
// trees in step with entities. XdEntityKeywordInstaller adds each entity's value under each of its keys and,
// as an entity listener, re-adds it on a change of its keys and removes it on deletion (once the trees exist).
package jetbrains.charisma.parser

import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener

@JvmDefaultWithoutCompatibility
abstract class XdEntityKeywordInstaller<E : XdEntity, V>(treeKey: PrefixCollectionKey<in V, *>) :
    PrefixTreeInstaller<V, V>(treeKey), XdEntityListener<E> {

    /** The keys of [entity], each with the offset at which the match starts. */
    abstract fun getKey(entity: E): Iterable<Pair<String, Int>>

    abstract fun createFieldValue(entity: E, matchingStart: Int): V?

    open fun requiresUpdate(old: E, current: E): Boolean = true

    /** True for a key that must not be installed (a word reserved by the query language). */
    open fun isTabooWord(key: String?): Boolean = false

    /** Registers the installer as a listener of its entities. */
    open fun listen() {}

    fun install(entities: Iterable<E>) = entities.forEach { add(it) }

    open fun add(entity: E) {
        getKey(entity).forEach { (key, matchingStart) ->
            if (!isTabooWord(key)) createFieldValue(entity, matchingStart)?.let { add(treeKey, key, it) }
        }
    }

    open fun remove(entity: E) {
        val predicate = createParamPredicate(entity)
        getKey(entity).forEach { (key, _) -> remove(treeKey, key, predicate) }
    }

    protected fun createParamPredicate(entity: E): IPredicate = IPredicate { (it as? IFieldValue<*>)?.fieldValue == entity }

    override fun addedAsync(added: E) {
        if (prefixTrees.isInited) add(added)
    }

    override fun updatedAsync(old: E, current: E) {
        if (prefixTrees.isInited && requiresUpdate(old, current)) {
            remove(old)
            add(current)
        }
    }

    override fun removedSyncAfterConstraints(removed: E) {
        if (prefixTrees.isInited) remove(removed)
    }
}

/** Installs each entity under one option (its name) by default. */
abstract class XdOptionKeyInstaller<T : XdEntity>(treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>) :
    XdEntityKeywordInstaller<T, BaseFieldValue<T>>(treeKey) {

    abstract fun getOption(entity: T): String

    override fun getKey(entity: T): Iterable<Pair<String, Int>> = listOf(Pair(getOption(entity), 0))

    override fun requiresUpdate(old: T, current: T): Boolean = getOption(old) != getOption(current)
}

/** Installs each entity under its option and under each word of it ("In Progress", "Progress"). */
abstract class XdSpaceSeparatedInstaller<T : XdEntity>(treeKey: PrefixCollectionKey<in BaseFieldValue<T>, *>) :
    XdOptionKeyInstaller<T>(treeKey) {

    override fun getKey(entity: T): Iterable<Pair<String, Int>> = splitWords(getOption(entity), 0)
}

/** Installs fields into the tree of field names, one node per alias; E is the entity a field is made of. */
@JvmDefaultWithoutCompatibility
abstract class FieldKeyWordInstaller<F : IField, E : XdEntity>(treeKey: PrefixCollectionKey<in BaseFieldNode, *>) :
    PrefixTreeInstaller<BaseFieldNode, BaseFieldNode>(treeKey), XdEntityListener<E> {

    abstract fun createFieldValue(entity: F, matchingStart: Int): BaseFieldNode

    abstract fun getFilterField(prototype: E): IField?

    abstract fun add(prototype: E)

    abstract fun remove(prototype: E)

    open fun install() {}

    open fun listen() {}
}
