// Stand-in for the persistence library (kotlinx.dnq): property and link delegates. The DB name is the Kotlin property name.
// Links are kept in step at both ends when an opposite is given; the delegates declare their rules (required,
// opposite, parent/child, delete policies) to the store for the concrete type of the entity they are created for.
package kotlinx.dnq

import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.OnDeletePolicy.CLEAR
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.store.LinkRule
import kotlinx.dnq.store.MemEntity
import kotlinx.dnq.store.MemStore
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

internal fun XdEntity.mem(): MemEntity = MemStore.stored(entity).mem

class PropDelegate<R : XdEntity, V>(private val required: Boolean, private val default: V) : ReadWriteProperty<R, V> {
    /**
     * A required property is declared to the store only when a wrapper of a concrete entity type
     * is built, under that entity's own type name, so the store knows no required properties for a
     * type until then; DNQ builds its model, required properties included, from the entity classes
     * when the store is set up.
     */
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): PropDelegate<R, V> {
        if (required && thisRef is XdEntity) MemStore.addRequiredProp(thisRef.entity.type, property.name)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V = (MemStore.stored(thisRef.entity).getProperty(property.name) ?: default) as V

    override fun setValue(thisRef: R, property: KProperty<*>, value: V) = thisRef.mem().set(property.name, value as Comparable<*>?)
}

fun <R : XdEntity> xdStringProp() = PropDelegate<R, String?>(false, null)
@Suppress("UNCHECKED_CAST")
fun <R : XdEntity> xdRequiredStringProp() = PropDelegate<R, String?>(true, null) as PropDelegate<R, String>
fun <R : XdEntity> xdBooleanProp() = PropDelegate<R, Boolean>(false, false)
fun <R : XdEntity> xdIntProp() = PropDelegate<R, Int>(false, 0)
fun <R : XdEntity> xdRequiredIntProp() = PropDelegate<R, Int>(true, 0)
fun <R : XdEntity> xdNullableLongProp() = PropDelegate<R, Long?>(false, null)

/** One delegate for every kind of link; [many] links read as an [XdMutableQuery] that writes through. */
class LinkDelegate<R : XdEntity, V>(private val many: Boolean, private val opposite: String?, private val oppositeMany: Boolean,
                                    private val rule: LinkRule) : ReadWriteProperty<R, V> {
    // Link rules (required, parent, child, delete policies) are declared the same way, so they
    // exist for a type only after one of its wrappers has been constructed, which
    // MemStore.loadRules forces before it checks or deletes.
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): LinkDelegate<R, V> {
        if (thisRef is XdEntity) MemStore.addRule(thisRef.entity.type, property.name, rule)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): V =
        if (many) XdMutableQuery<XdEntity>(thisRef, property.name, opposite, oppositeMany) as V
        else MemStore.stored(thisRef.entity).getLink(property.name)?.let(MemStore::wrap) as V

    override fun setValue(thisRef: R, property: KProperty<*>, value: V) {
        val x = thisRef.mem()
        val old = x.linkSet(property.name).firstOrNull()
        val t = (value as XdEntity?)?.mem()
        if (old == t) return
        if (old != null) unlink(x, property.name, old, opposite)
        if (t != null) link(x, property.name, t, opposite, oppositeMany)
        if (rule.child && old != null && old.linkSet(opposite ?: "").isEmpty()) MemStore.delete(old)  // a replaced child goes
    }

    companion object {
        fun link(x: MemEntity, name: String, t: MemEntity, opposite: String?, oppositeMany: Boolean) {
            if (opposite != null && !oppositeMany) t.linkSet(opposite).firstOrNull()?.let { y -> if (y != x) unlink(y, name, t, opposite) }
            x.add(name, t)
            if (opposite != null) t.add(opposite, x)
        }

        fun unlink(x: MemEntity, name: String, t: MemEntity, opposite: String?) {
            x.remove(name, t)
            if (opposite != null) t.remove(opposite, x)
        }
    }
}

private fun <R : XdEntity, V> link(many: Boolean, opposite: KProperty<*>?, oppositeMany: Boolean, required: Boolean = false,
                                   parent: Boolean = false, child: Boolean = false, onDelete: OnDeletePolicy = CLEAR,
                                   onTargetDelete: OnDeletePolicy = CLEAR) =
    LinkDelegate<R, V>(many, opposite?.name, oppositeMany, LinkRule(required, opposite?.name, parent, child, onDelete, onTargetDelete))

fun <R : XdEntity, T : XdEntity> xdLink0_1(type: XdEntityType<T>, onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    link<R, T?>(false, null, false, onDelete = onDelete, onTargetDelete = onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink0_1(opposite: KProperty1<T, XdMutableQuery<R>>, onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    link<R, T?>(false, opposite, true, onDelete = onDelete, onTargetDelete = onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink1(type: XdEntityType<T>, onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    link<R, T>(false, null, false, true, onDelete = onDelete, onTargetDelete = onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink1(opposite: KProperty1<T, XdMutableQuery<R>>, onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    link<R, T>(false, opposite, true, true, onDelete = onDelete, onTargetDelete = onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink0_N(type: XdEntityType<T>, onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    link<R, XdMutableQuery<T>>(true, null, false, onDelete = onDelete, onTargetDelete = onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink0_N(opposite: KProperty1<T, R?>, onDelete: OnDeletePolicy = CLEAR, onTargetDelete: OnDeletePolicy = CLEAR) =
    link<R, XdMutableQuery<T>>(true, opposite, false, onDelete = onDelete, onTargetDelete = onTargetDelete)

fun <R : XdEntity, P : XdEntity> xdParent(opposite: KProperty1<P, XdMutableQuery<R>>) =
    link<R, P>(false, opposite, true, required = true, parent = true)

@JvmName("xdParentOfOne")
fun <R : XdEntity, P : XdEntity> xdParent(opposite: KProperty1<P, R?>) =
    link<R, P>(false, opposite, false, required = true, parent = true)

fun <R : XdEntity, C : XdEntity> xdChild0_1(opposite: KProperty1<C, R>) =
    link<R, C?>(false, opposite, false, child = true)

fun <R : XdEntity, C : XdEntity> xdChild1(opposite: KProperty1<C, R>) =
    link<R, C>(false, opposite, false, required = true, child = true)

fun <R : XdEntity, C : XdEntity> xdChildren0_N(opposite: KProperty1<C, R>) =
    link<R, XdMutableQuery<C>>(true, opposite, false, child = true)
