/*
 * Hands the text for a missing value to the base renderer and renders each present value with
 * toString().
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel

open class SimpleFieldValueRenderer(override val nullValue: String) : AbstractFieldValueRenderer() {
    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        return value.toString()
    }
}
