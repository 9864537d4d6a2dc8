/*
 * Turns a float field value into display text through the shared formatter object on
 * FloatFieldType; the text for missing values is given at construction as nullValue.
 */
package jetbrains.charisma.customfields.simple.floatType

import java.text.DecimalFormat
import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel

open class FloatValueRenderer(override val nullValue: String, val formatter: DecimalFormat) : AbstractFieldValueRenderer() {

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        return FloatFieldType.formatter.format(value)
    }
}
