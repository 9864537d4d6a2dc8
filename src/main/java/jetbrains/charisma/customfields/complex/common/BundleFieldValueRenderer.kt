package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldColor
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.gaprest.db.util.toXdEntity

/**
 * Renders bundle elements. Values must resolve to an XdField, or rendering and coloring throw
 * IllegalArgumentException.
 */
class BundleFieldValueRenderer(override val nullValue: String) : AbstractFieldValueRenderer() {
    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        val xdValue = value.asXdField()
        // The non-localized primitive level gets the raw element name; every other level gets the
        // presentation.
        return if (detalizationLevel == DetalizationLevel.PRIMITIVE_NO_LOCALIZATION) xdValue.name else xdValue.getPresentation()
    }

    override fun getColor(value: Any?): FieldColor {
        return if (value != null) {
                val actualValue = if (value is Iterable<*>) {
                    // Only the first element of a multi-value picks the color; an empty collection
                    // falls back to the base color.
                    value.firstOrNull() ?: return super.getColor(value)
                } else {
                    value
                }

                val xdValue = actualValue.asXdField()
                val color = IndexedPallet.getByIndex(xdValue.colorIndex)
                // The white palette entry means "no color", so both foreground and background stay
                // null.
                if (color == IndexedPallet.WHITE) {
                    FieldColor(null, null)
                } else {
                    FieldColor(color.fg, color.bg)
                }
            } else {
                super.getColor(value)
            }
    }

    private fun Any.asXdField() = toXdEntity(this) as? XdField ?: throw IllegalArgumentException("Value of type ${this.javaClass} is not supported")
}
