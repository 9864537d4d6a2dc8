// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db.util): lookup and persisting of
// REST entities (find by id, save a detached entity as a new stored one), Xd/raw value conversion, read-only mode.
package jetbrains.youtrack.gaprest.db.util

import javax.ws.rs.ForbiddenException
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.Secured
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable as xdAsIterable
import kotlinx.dnq.toXd
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.companionObjectInstance

/** A REST entity over an Xd enum entity: its id is the constant's name. */
abstract class EnumXdEntity : DatabaseEntity() {
    override val id: String get() = storedEntity?.getProperty("name") as String? ?: super.id
}

/** The stored entity this (possibly detached, id-only) entity refers to; 404 when there is none. */
fun <T : DatabaseEntity> T.find(): T = XodusDatabase.attached(this)

@JvmName("findValue")
fun <T : DatabaseEntity> find(value: T): T = value.find()

/** [find], then 403 unless the entity is accessible. */
fun <T : DatabaseEntity> T.findSecured(): T = find().also { if (it is Secured) it.assertAccess() }

/** Stores this detached entity as a new entity of [xdType] (else its Xd type) and applies its provided values. */
@JvmOverloads
fun <T : DatabaseEntity> T.save(xdType: XdEntityType<*>? = null): T {
    if (isStored) return this
    val type = xdType ?: xdClass?.companionObjectInstance as? XdEntityType<*>
        ?: throw IllegalStateException("No Xd type for ${javaClass.simpleName}")
    val created = type.new()
    return XodusDatabase.wrap(XodusDatabase.plainClass(javaClass), created.entity).also { it.updateFrom(this) }
}

/** A raw value of the legacy API as an Xd value (entities wrapped). */
fun Any?.toXdEntity(): Any? = when (this) {
    is Entity -> toXd<XdEntity>()
    is Iterable<*> -> map { it.toXdEntity() }
    else -> this
}

@JvmName("toXdEntityOf")
fun toXdEntity(value: Any?): Any? = value.toXdEntity()

/** An Xd value as a raw value of the legacy API. */
fun Any?.fromXdEntity(): Any? = when (this) {
    is XdEntity -> entity
    is DatabaseEntity -> entity
    is Iterable<*> -> map { it.fromXdEntity() }
    else -> this
}

/** The entities of an Xd query as an iterable. */
fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = xdAsIterable()

object ReadOnlyMode {
    /** Set while the server refuses changes. */
    @Volatile
    var enabled = false
}

/** 403 when the server is in read-only mode. */
fun assertReadOnly() {
    if (ReadOnlyMode.enabled) throw ForbiddenException("The server is in read-only mode")
}

/** Sets the link [property] of this entity to the stored counterpart of the one [that] provides. */
@JvmName("applyLinkTo")
fun <E : DatabaseEntity, V : DatabaseEntity?> E.applyLink(that: jetbrains.gap.resource.Entity, property: KMutableProperty1<E, V>) =
    applyLink(this, that, property)

fun <E : DatabaseEntity, V : DatabaseEntity?> applyLink(target: E, that: jetbrains.gap.resource.Entity, property: KMutableProperty1<E, V>) {
    if (!that.provides(property)) return
    @Suppress("UNCHECKED_CAST")
    val value = property.get(that as E)
    @Suppress("UNCHECKED_CAST")
    property.set(target, value?.let { XodusDatabase.attached(it) } as V)
}

