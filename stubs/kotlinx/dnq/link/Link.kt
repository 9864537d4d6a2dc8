// Stand-in for the persistence library (kotlinx.dnq.link): delete policies and the link functions re-exported here.
package kotlinx.dnq.link

import kotlinx.dnq.LinkDelegate
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlin.reflect.KProperty1

enum class OnDeletePolicy { CASCADE, CLEAR, FAIL }

fun <R : XdEntity, T : XdEntity> xdLink0_N(type: XdEntityType<T>, onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                           onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR) =
    kotlinx.dnq.xdLink0_N<R, T>(type, onDelete, onTargetDelete)

fun <R : XdEntity, T : XdEntity> xdLink0_N(opposite: KProperty1<T, R?>, onDelete: OnDeletePolicy = OnDeletePolicy.CLEAR,
                                           onTargetDelete: OnDeletePolicy = OnDeletePolicy.CLEAR) =
    kotlinx.dnq.xdLink0_N<R, T>(opposite, onDelete, onTargetDelete)

fun <R : XdEntity, C : XdEntity> xdChild0_1(opposite: KProperty1<C, R>) = kotlinx.dnq.xdChild0_1<R, C>(opposite)

/** The parent end of a many-children link, as a value (the link itself works like xdParent). */
class XdManyChildrenToParentLink<C : XdEntity, P : XdEntity>(val entityType: XdEntityType<P>, val oppositeField: KProperty1<P, XdMutableQuery<C>>,
                                                              val dbPropertyName: String) :
    kotlin.properties.ReadWriteProperty<C, P> by kotlinx.dnq.xdParent<C, P>(oppositeField)
