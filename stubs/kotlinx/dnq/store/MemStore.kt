// Stand-in for the persistence library (kotlinx.dnq / jetbrains.exodus): the in-memory store engine behind every
// stand-in of the store API in stubs/. One process-wide store; transactions are serialized by one lock.
//
// Open the store and run a transaction:
//     MemStore.scan("jetbrains.charisma")       // optional: loads (and so registers) every Xd entity type in these packages
//     MemStore.transactional { XdFoo.new { name = "x" } }   // or transientEntityStore.transactional { }, nests
//     MemStore.flush()                           // commit so far, the transaction goes on (DnqUtils.getCurrentTransientSession().flush())
// Spring: MemStore.registerBeans(context) before refresh() registers "transientEntityStore", "persistentEntityStore",
// "eventsMultiplexer" and "queryEngine". Entity types register themselves when their companion is created (XdEntityType.init);
// listeners are added with eventsMultiplexer.addListener(XdFoo, listener); GlobalXdListener beans add themselves at @PostConstruct.
// MemStore.clear() drops all data (tests).
package kotlinx.dnq.store

import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.*
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.QueryEngine
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.listener.XdEntityListener
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.context.support.GenericApplicationContext
import org.springframework.core.type.filter.AssignableTypeFilter
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Snap(val props: Map<String, Comparable<*>>, val links: Map<String, Set<MemEntity>>)

/** An entity as stored ([MemEntity]) or as it was at the start of the transaction ([OldView]). Equal by identity of the stored one. */
abstract class StoredEntity : TransientEntity {
    abstract val mem: MemEntity
    abstract fun props(): Map<String, Comparable<*>>
    abstract fun linkSet(name: String): Set<MemEntity>
    override fun getId(): EntityId = mem.eid
    override fun getType(): String = mem.etype
    override fun getProperty(name: String): Comparable<*>? = props()[name]
    override fun getLink(name: String): Entity? = linkSet(name).firstOrNull()
    override fun getLinks(name: String): EntityIterable = EntityIterableBase { linkSet(name).toList() }
    override fun equals(other: Any?) = other is StoredEntity && other.mem === mem
    override fun hashCode() = mem.eid.hashCode()
    override fun toString() = "${mem.etype}[${mem.eid}]"
}

class MemEntity(val etype: String, val eid: EntityId) : StoredEntity() {
    val props = HashMap<String, Comparable<*>>()
    val links = HashMap<String, LinkedHashSet<MemEntity>>()
    var snap: Snap? = null
    var isNew = true
    var isRemoved = false
    override val mem get() = this
    override fun props() = props
    override fun linkSet(name: String): Set<MemEntity> = links[name] ?: emptySet()

    /** Takes the copy-on-first-write snapshot of the transaction and marks the entity dirty. */
    fun touch() {
        if (snap == null) snap = Snap(HashMap(props), links.mapValuesTo(HashMap()) { LinkedHashSet(it.value) })
        MemStore.dirty += this
    }

    fun set(name: String, value: Comparable<*>?) {
        if (props[name] == value) return
        touch()
        if (value == null) props.remove(name) else props[name] = value
    }

    fun add(name: String, target: MemEntity) {
        if (target in linkSet(name)) return
        touch(); links.getOrPut(name) { LinkedHashSet() } += target
    }

    fun remove(name: String, target: MemEntity) {
        if (target !in linkSet(name)) return
        touch(); links[name]!! -= target
    }

    fun changed(name: String): Boolean = snap?.let { s -> s.props[name] != props[name] || (s.links[name] ?: emptySet()) != linkSet(name) } ?: false
    fun changedAny(): Boolean = snap?.let { s -> s.props != props || (s.links.keys + links.keys).any { changed(it) } } ?: false
}

/** The values of [mem] at the start of the transaction (the `old` of listeners). */
class OldView(override val mem: MemEntity, private val snap: Snap? = mem.snap) : StoredEntity() {
    override fun props() = snap?.props ?: mem.props
    override fun linkSet(name: String) = if (snap != null) snap.links[name] ?: emptySet() else mem.linkSet(name)
}

/** What a link delegate declares; kept per (concrete entity type, link name). */
class LinkRule(val required: Boolean, val opposite: String?, val parent: Boolean, val child: Boolean,
               val onDelete: OnDeletePolicy, val onTargetDelete: OnDeletePolicy)

private enum class Phase { BEFORE, AFTER, SYNC, ASYNC }
private class Event(val e: MemEntity, val kind: Char, val old: OldView)

object MemStore : TransientEntityStore, TransientStoreSession, PersistentEntityStore, PersistentStoreTransaction, IEventsMultiplexer {
    /**
     * One lock guards every transaction, flush and most reads, so transactions run strictly one at
     * a time and a thread waits for another's whole transactional block; Xodus runs transactions
     * concurrently on snapshots and detects conflicts at commit.
     */
    private val lock = ReentrantLock()
    private val entities = LinkedHashMap<EntityId, MemEntity>()
    private val byType = HashMap<String, LinkedHashSet<MemEntity>>()   // the same entities, kept by their own type
    private val typeIds = LinkedHashMap<String, Int>()
    private val linkIds = LinkedHashMap<String, Int>()
    private var nextLocalId = 0L
    private var depth = 0
    internal val dirty = LinkedHashSet<MemEntity>()
    private val failChecks = ArrayList<() -> DataIntegrityViolationException?>()
    private val xdTypes = CopyOnWriteArrayList<XdEntityType<*>>()
    @Volatile private var byName: Map<String, XdEntityType<*>>? = null
    private val isACache = ConcurrentHashMap<String, Boolean>()
    private val listeners = CopyOnWriteArrayList<Pair<XdEntityType<*>, XdEntityListener<*>>>()
    private val legacy = ConcurrentHashMap<String, BasePersistentClassImpl>()
    private val rules = ConcurrentHashMap<String, LinkRule>()
    private val requiredProps = ConcurrentHashMap<String, MutableSet<String>>()
    private val rulesLoaded = ConcurrentHashMap.newKeySet<String>()
    override val modelMetaData = ModelMetaDataImpl()
    override var queryEngine = QueryEngine()

    // ---- opening --------------------------------------------------------------------------------------------------

    fun registerBeans(context: GenericApplicationContext) {
        context.beanFactory.registerSingleton("transientEntityStore", this)
        context.beanFactory.registerSingleton("persistentEntityStore", this)
        context.beanFactory.registerSingleton("eventsMultiplexer", this)
        context.beanFactory.registerSingleton("queryEngine", queryEngine)
    }

    /** Loads every XdEntity subclass found in [packages], so that their companions (entity types) register. */
    fun scan(vararg packages: String) {
        val scanner = object : ClassPathScanningCandidateComponentProvider(false) {
            override fun isCandidateComponent(d: org.springframework.beans.factory.annotation.AnnotatedBeanDefinition) = true
        }
        scanner.addIncludeFilter(AssignableTypeFilter(XdEntity::class.java))
        for (p in packages) for (d in scanner.findCandidateComponents(p)) runCatching { Class.forName(d.beanClassName, true, javaClass.classLoader) }
    }

    fun clear() = lock.withLock { entities.clear(); byType.clear(); dirty.clear(); failChecks.clear() }

    // ---- types ----------------------------------------------------------------------------------------------------

    fun register(type: XdEntityType<*>) { xdTypes += type; byName = null; isACache.clear() }

    fun xdType(name: String): XdEntityType<*>? =
        (byName ?: xdTypes.associateBy { it.entityType }.also { byName = it })[name]

    /** The Xd class of an entity type object or a listener: the XdEntity type argument of its generic superclass. */
    fun xdClassOf(c: Class<*>): Class<*>? {
        var k: Class<*>? = c
        while (k != null && k != Any::class.java) {
            (k.genericSuperclass as? ParameterizedType)?.actualTypeArguments
                ?.map { (it as? ParameterizedType)?.rawType ?: it }?.filterIsInstance<Class<*>>()
                ?.lastOrNull { XdEntity::class.java.isAssignableFrom(it) }?.let { return it }
            k = k.superclass
        }
        return null
    }

    fun entityTypeOf(xdClass: Class<*>): XdEntityType<*>? =
        xdTypes.firstOrNull { it.xdClass == xdClass }
            ?: runCatching { xdClass.getField("Companion").get(null) as? XdEntityType<*> }.getOrNull()

    /** True if [type] is [superType] or one of its subtypes (by the Xd classes; by name for types without one). */
    fun isA(type: String, superType: String): Boolean = type == superType || isACache.getOrPut("$type>$superType") {
        val sub = xdType(type)?.xdClass
        val sup = xdType(superType)?.xdClass
        sub != null && sup != null && sup.isAssignableFrom(sub)
    }

    fun stored(e: Entity): StoredEntity = e as? StoredEntity ?: throw EntityStoreException("Not an entity of the in-memory store: $e")

    fun wrap(e: Entity): XdEntity {
        val type = xdType(e.type) ?: throw EntityStoreException("No entity type registered for ${e.type}")
        return if (type is XdNaturalWrapper) type.naturalWrap(e) else construct(type, e)
    }

    fun construct(type: XdEntityType<*>, e: Entity): XdEntity {
        val c = type.xdClass ?: throw EntityStoreException("No Xd class for ${type.entityType}")
        return c.getConstructor(Entity::class.java).newInstance(e) as XdEntity
    }

    // ---- rules declared by the delegates ---------------------------------------------------------------------------

    fun addRule(type: String, name: String, rule: LinkRule) { rules.putIfAbsent("$type.$name", rule) }
    fun addRequiredProp(type: String, name: String) { requiredProps.getOrPut(type) { ConcurrentHashMap.newKeySet() } += name }

    /** Constructing a wrapper runs its delegates' provideDelegate, which declares the rules of the entity's type. */
    private fun loadRules(e: MemEntity) {
        if (e.etype !in rulesLoaded && runCatching { wrap(e) }.isSuccess) rulesLoaded += e.etype
    }

    private fun rule(e: MemEntity, name: String): LinkRule? = loadRules(e).let { rules["${e.etype}.$name"] }

    fun legacyClass(type: String): BasePersistentClassImpl? = legacy[type]
        ?: legacy.keys.filter { isA(type, it) }.let { c -> c.firstOrNull { k -> c.all { isA(k, it) } } }?.let { legacy[it] }

    fun setLegacyClass(type: String, impl: BasePersistentClassImpl) { legacy[type] = impl }

    // ---- data -----------------------------------------------------------------------------------------------------

    fun newEntity(type: String): MemEntity = lock.withLock {
        // Type ids are handed out in the order types first get an entity, and local ids come from
        // one counter shared by all types (first XdA gets 0-0, then first XdB gets 1-1, not 1-0),
        // unlike Xodus, which counts local ids per type; allOf relies on this shared counter to
        // merge subtypes in creation order.
        val e = MemEntity(type, EntityId(typeIds.getOrPut(type) { typeIds.size }, nextLocalId++))
        entities[e.eid] = e
        byType.getOrPut(type) { LinkedHashSet() } += e
        e.touch()
        e
    }

    /** Live entities of [type] and its subtypes, in creation order. */
    fun allOf(type: String): List<Entity> = lock.withLock {
        val types = byType.keys.filter { isA(it, type) }
        val all = types.flatMap { t -> byType[t]!!.filter { !it.isRemoved } }
        if (types.size > 1) all.sortedBy { it.eid.localId } else all
    }

    private fun forget(e: MemEntity) { entities.remove(e.eid); byType[e.etype]?.remove(e) }

    fun findById(id: String): Entity? = EntityId.parse(id)?.let { lock.withLock { entities[it] } }

    /** Deletes [e]: cascades, children, and clears links to it; [e] stays readable until commit. */
    fun delete(e: MemEntity) {
        if (e.isRemoved) return
        e.touch()
        e.isRemoved = true
        for ((name, targets) in e.links.toList()) {
            val r = rule(e, name) ?: continue
            for (t in targets.toList()) {
                if (r.child || r.onDelete == OnDeletePolicy.CASCADE) delete(t)
                else if (r.onDelete == OnDeletePolicy.FAIL) failChecks += {
                    if (!t.isRemoved && t in e.linkSet(name)) DataIntegrityViolationException("$e can't be deleted: it is linked to $t by '$name'", e) else null
                }
                if (r.opposite != null && !t.isRemoved) t.remove(r.opposite, e)
            }
        }
        for (x in entities.values.toList()) if (!x.isRemoved) for ((name, set) in x.links.toList()) if (e in set) {
            val r = rule(x, name)
            when {
                r != null && (r.parent || r.onTargetDelete == OnDeletePolicy.CASCADE) -> delete(x)
                r?.onTargetDelete == OnDeletePolicy.FAIL -> failChecks += {
                    if (!x.isRemoved && e in x.linkSet(name)) DataIntegrityViolationException("$e can't be deleted: $x links to it by '$name'", x) else null
                }
                else -> x.remove(name, e)
            }
        }
    }

    // ---- transactions ---------------------------------------------------------------------------------------------

    override fun <T> transactional(block: (TransientStoreSession) -> T): T = lock.withLock {
        depth++
        try {
            block(this).also { if (depth == 1) doFlush() }
        } catch (t: Throwable) {
            if (depth == 1) rollback()
            throw t
        } finally {
            depth--
        }
    }

    override fun flush() = lock.withLock { doFlush() }
    override fun revert() = lock.withLock { rollback() }

    // a flush asked for while the listeners of a flush run (e.g. by a job they start) is left to that flush
    private var flushing = false

    private fun doFlush() {
        if (flushing) return
        val async = ArrayList<Event>()
        try {
            flushing = true
            var pass = 0
            while (dirty.isNotEmpty()) {
                if (++pass > 20) throw EntityStoreException("flush: listeners keep changing entities")
                async += flushPass()
            }
        } catch (t: Throwable) {
            rollback()
            throw t
        } finally {
            flushing = false
        }
        // Async listeners run right here, on the flushing thread and still under the store lock,
        // once every pass has committed, and any exception they throw is dropped; DNQ hands them
        // to a separate job processor that runs them later.
        for (ev in async) runCatching { fire(ev, Phase.ASYNC) }
    }

    private fun flushPass(): List<Event> {
        // 1. legacy triggers, beforeFlush and *SyncBeforeConstraints; entities they change are handled in the next round
        val processed = LinkedHashSet<MemEntity>()
        var round = 0
        while (true) {
            val batch = dirty.filter { it !in processed }
            if (batch.isEmpty()) break
            if (++round > 20) throw EntityStoreException("flush: beforeFlush hooks keep changing entities")
            for (e in batch) {
                processed += e
                if (!e.isRemoved) {
                    legacyClass(e.etype)?.executeBeforeFlushTrigger(e)
                    runCatching { wrap(e) }.getOrNull()?.beforeFlush()
                }
                event(e)?.let { fire(it, Phase.BEFORE) }
            }
        }
        // 2. constraints, then *SyncAfterConstraints and *Sync
        check(processed)
        val events = processed.mapNotNull(::event)
        for (ev in events) fire(ev, Phase.AFTER)
        for (ev in events) fire(ev, Phase.SYNC)
        check(dirty)
        // 3. commit what this pass saw; entities first changed by the sync listeners go to the next pass
        for (e in processed) {
            e.snap = null
            e.isNew = false
            if (e.isRemoved) forget(e)
        }
        dirty.removeAll(processed)
        failChecks.clear()
        return events
    }

    private fun event(e: MemEntity): Event? = when {
        e.isNew && e.isRemoved -> null
        e.isNew -> Event(e, 'a', OldView(e))
        e.isRemoved -> Event(e, 'r', OldView(e))
        e.changedAny() -> Event(e, 'u', OldView(e))
        else -> null
    }

    private fun check(set: Collection<MemEntity>) {
        val errors = failChecks.mapNotNull { it() }.toMutableList()
        for (e in set) if (!e.isRemoved) {
            loadRules(e)
            requiredProps[e.etype]?.filter { e.props[it].let { v -> v == null || v == "" } }?.forEach { errors += DataIntegrityViolationException("$e: property '$it' is required", e) }
            rules.filter { (k, r) -> r.required && k.startsWith(e.etype + ".") }.keys.map { it.substringAfter('.') }
                .filter { e.linkSet(it).none { t -> !t.isRemoved } }
                .forEach { errors += DataIntegrityViolationException("$e: link '$it' is required", e) }
        }
        if (errors.isNotEmpty()) throw ConstraintsValidationException(*errors.toTypedArray())
    }

    @Suppress("UNCHECKED_CAST")
    private fun fire(ev: Event, phase: Phase) {
        val ls = listeners.filter { isA(ev.e.etype, it.first.entityType) }.map { it.second as XdEntityListener<XdEntity> }
        if (ls.isEmpty()) return
        val cur = wrap(ev.e)
        val old by lazy { wrap(ev.old) }
        for (l in ls) when (ev.kind) {
            'a' -> when (phase) {
                Phase.BEFORE -> l.addedSyncBeforeConstraints(cur); Phase.AFTER -> l.addedSyncAfterConstraints(cur)
                Phase.SYNC -> l.addedSync(cur); Phase.ASYNC -> l.addedAsync(cur)
            }
            'u' -> when (phase) {
                Phase.BEFORE -> l.updatedSyncBeforeConstraints(old, cur); Phase.AFTER -> l.updatedSyncAfterConstraints(old, cur)
                Phase.SYNC -> l.updatedSync(old, cur); Phase.ASYNC -> l.updatedAsync(old, cur)
            }
            else -> when (phase) {
                Phase.BEFORE -> l.removedSyncBeforeConstraints(cur); Phase.AFTER -> l.removedSyncAfterConstraints(cur)
                Phase.SYNC -> l.removedSync(cur); Phase.ASYNC -> l.removedAsync(cur)
            }
        }
    }

    private fun rollback() {
        for (e in dirty) {
            val s = e.snap
            if (e.isNew) forget(e)
            else if (s != null) {
                e.props.clear(); e.props.putAll(s.props)
                e.links.clear(); s.links.forEach { (k, v) -> e.links[k] = LinkedHashSet(v) }
            }
            e.isRemoved = false
            e.snap = null
        }
        dirty.clear()
        failChecks.clear()
    }

    // ---- listeners ------------------------------------------------------------------------------------------------

    fun addListener(type: XdEntityType<*>, listener: XdEntityListener<*>) {
        if (listeners.none { it.first === type && it.second === listener }) listeners += type to listener
    }

    fun removeListener(type: XdEntityType<*>, listener: XdEntityListener<*>) { listeners.removeIf { it.first === type && it.second === listener } }

    // ---- the session, persistent store and transaction faces -------------------------------------------------------

    override fun newEntity(entity: Entity): Entity = entity
    override fun createPersistentEntityIterableWrapper(it: EntityIterable): EntityIterable = it
    override val store: PersistentEntityStore get() = this
    override val andCheckCurrentTransaction: PersistentStoreTransaction get() = this
    override fun getEntity(id: EntityId): Entity = lock.withLock { entities[id] } ?: throw EntityStoreException("No entity $id")
    override fun getLinkId(txn: PersistentStoreTransaction, linkName: String, allowCreate: Boolean) =
        lock.withLock { if (allowCreate) linkIds.getOrPut(linkName) { linkIds.size } else linkIds[linkName] ?: -1 }
    override fun find(entityType: String, propertyName: String, value: Comparable<*>): EntityIterable =
        EntityIterableBase { allOf(entityType).filter(PropertyEqual(propertyName, value)::matches) }
}
