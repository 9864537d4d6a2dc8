package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The colours of a field value: an entry of the palette (IndexedPallet), identified by its index.
 *
 * `FieldStyle()` also serves a bundle element's `color` property (`by delegate { FieldStyle() }`): for a stored
 * element it reads and writes the colour index of the value (XdField.colorIndex); a client's copy keeps what the
 * client sent.
 */
class FieldStyle(index: Int = IndexedPallet.WHITE.index) : Entity(), ReadWriteProperty<Any, FieldStyle> {
    private val paletteIndex = index

    /** The palette index; a client names it by id. */
    @get:JsonIgnore
    val index: Int
        get() = (providedValues["id"] as? String)?.toIntOrNull() ?: paletteIndex

    override val id: String
        get() = index.toString()

    val background: String
        get() = IndexedPallet.getByIndex(index).bg

    val foreground: String
        get() = IndexedPallet.getByIndex(index).fg

    /** The palette entry that this style names (an unknown index gives the plain one). */
    fun save(): FieldStyle = FieldStyle(IndexedPallet.getByIndex(index).index)

    override fun getValue(thisRef: Any, property: KProperty<*>): FieldStyle =
        storedField(thisRef)?.let { FieldStyle(it.colorIndex) }
            ?: (thisRef as? Entity)?.providedValues?.get(property.name) as? FieldStyle
            ?: FieldStyle(paletteIndex)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: FieldStyle) {
        val field = storedField(thisRef)
        if (field != null) {
            field.colorIndex = value.index
        } else {
            (thisRef as Entity).providedValues[property.name] = value
        }
    }

    private fun storedField(thisRef: Any): XdField? =
        (thisRef as? DatabaseEntity)?.takeIf { it.isStored }?.xdEntity as? XdField
}
