// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db): reads and writes the Xd entity's
// property of a given name (its Kotlin member property; the raw store property or link when it has none), and
// converts between stored values and REST values.
package jetbrains.youtrack.gaprest.db

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.PropertyMetaData
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance
import kotlin.reflect.full.memberProperties

object XodusAccess {
    private val properties = ConcurrentHashMap<Pair<Class<*>, String>, java.util.Optional<KProperty1<Any, Any?>>>()
    private val xdClasses = ConcurrentHashMap<Class<*>, java.util.Optional<KClass<out XdEntity>>>()

    /** The Kotlin member property [name] of the Xd class of [xd], if any. */
    fun property(xd: XdEntity, name: String): KProperty1<Any, Any?>? = properties.getOrPut(xd.javaClass to name) {
        @Suppress("UNCHECKED_CAST")
        java.util.Optional.ofNullable(runCatching { xd::class.memberProperties.firstOrNull { it.name == name } }.getOrNull() as KProperty1<Any, Any?>?)
    }.orElse(null)

    /** The value of [name] of [xd]: an Xd entity, a query, a primitive, or a raw entity/property when no Xd property exists. */
    fun read(xd: XdEntity, name: String): Any? {
        val p = property(xd, name) ?: return xd.entity.getProperty(name) ?: xd.entity.getLink(name)
        return runCatching { p.get(xd) }.getOrNull()
    }

    /** Sets [name] of [xd] to [value] (an Xd entity, a raw entity, a primitive or null). */
    fun write(xd: XdEntity, name: String, value: Any?) {
        val p = property(xd, name)
        val v = when (value) {
            is DatabaseEntity -> XodusDatabase.attached(value).xdEntity
            is Entity -> value.toXd<XdEntity>()
            else -> value
        }
        when {
            p is KMutableProperty1<Any, Any?> -> p.set(xd, v)
            p != null && p.get(xd) is XdMutableQuery<*> -> setMany(xd, name, (v as? Iterable<*>)?.toList() ?: listOfNotNull(v))
            p != null -> throw UnsupportedOperationException("${xd.javaClass.simpleName}.$name is read-only")
            v is XdEntity -> DirectedAssociationSemantics.setToOne(xd.entity, name, v.entity)
            v is Iterable<*> -> setMany(xd, name, v.toList())
            v == null && xd.entity.getProperty(name) == null -> DirectedAssociationSemantics.setToOne(xd.entity, name, null)
            else -> PrimitiveAssociationSemantics.set(xd.entity, name, v as Comparable<*>?)
        }
    }

    /** The stored entities of the to-many property [name] of [xd]. */
    fun many(xd: XdEntity, name: String): List<Entity> = when (val v = read(xd, name)) {
        is XdQuery<*> -> v.asIterable().map { it.entity }
        is Iterable<*> -> v.mapNotNull { (it as? XdEntity)?.entity ?: it as? Entity }
        else -> xd.entity.getLinks(name).toList()
    }

    @Suppress("UNCHECKED_CAST")
    private fun query(xd: XdEntity, name: String): XdMutableQuery<XdEntity> =
        read(xd, name) as? XdMutableQuery<XdEntity> ?: throw UnsupportedOperationException("${xd.javaClass.simpleName}.$name is not a to-many link")

    fun add(xd: XdEntity, name: String, target: XdEntity) {
        if (property(xd, name) == null) DirectedAssociationSemantics.createToMany(xd.entity, name, target.entity) else query(xd, name).add(target)
    }

    fun remove(xd: XdEntity, name: String, target: XdEntity) {
        if (property(xd, name) == null) DirectedAssociationSemantics.removeToMany(xd.entity, name, target.entity) else query(xd, name).remove(target)
    }

    /** Makes the to-many property [name] of [xd] hold exactly [targets] (Xd entities, REST entities or raw entities). */
    fun setMany(xd: XdEntity, name: String, targets: List<Any?>) {
        val wanted = targets.mapNotNull { toXd(it) }
        val current = many(xd, name).map { it.toXd<XdEntity>() }
        current.filter { it !in wanted }.forEach { remove(xd, name, it) }
        wanted.filter { it !in current }.forEach { add(xd, name, it) }
    }

    fun toXd(value: Any?): XdEntity? = when (value) {
        null -> null
        is XdEntity -> value
        is DatabaseEntity -> XodusDatabase.attached(value).xdEntity
        is Entity -> value.toXd()
        else -> throw IllegalArgumentException("Not an entity: $value")
    }

    /** A stored value as a REST value: entities wrapped as [target] (a REST class), queries as lists. */
    fun toRest(value: Any?, target: Class<*>?): Any? = when (value) {
        is XdEntity -> wrapAs(value.entity, target)
        is Entity -> wrapAs(value, target)
        is XdQuery<*> -> value.asIterable().map { wrapAs(it.entity, target) }
        else -> value
    }

    private fun wrapAs(entity: Entity, target: Class<*>?): Any? {
        @Suppress("UNCHECKED_CAST")
        if (target != null && DatabaseEntity::class.java.isAssignableFrom(target)) return XodusDatabase.wrap(target as Class<DatabaseEntity>, entity)
        return entity.toXd<XdEntity>()
    }

    fun readRest(entity: DatabaseEntity, info: PropertyMetaData): Any? = toRest(read(entity.xdEntity, info.storeName), info.targetType)

    fun writeRest(entity: DatabaseEntity, info: PropertyMetaData, value: Any?) = write(entity.xdEntity, info.storeName, value)

    /** The Xd class of the REST class [cls] (read from a prototype instance's entityDelegate). */
    fun xdClassOf(cls: Class<*>): KClass<out XdEntity>? = xdClasses.getOrPut(cls) {
        java.util.Optional.ofNullable(runCatching { (XodusDatabase.newInstance(cls) as DatabaseEntity).xdClass }.getOrNull())
    }.orElse(null)

    fun xdTypeOf(cls: Class<*>): XdEntityType<*>? = xdClassOf(cls)?.companionObjectInstance as? XdEntityType<*>

    fun all(type: XdEntityType<*>): List<Entity> = type.all().asIterable().map { it.entity }
}
