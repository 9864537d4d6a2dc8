/*
 * Renders a custom field value as text: null or an empty collection gives the subclass's
 * nullValue, a collection joins its non-null elements with a localized separator, and any other
 * value goes to renderSingleValue.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldColor
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.l10n.localizer

abstract class AbstractFieldValueRenderer : FieldValueRenderer {

  protected abstract val nullValue: String

  override fun render(value: Any?, detalizationLevel: DetalizationLevel): String {
    if (value != null) {
      if (value is Iterable<*>) {
        if (isEmpty(value)) return nullValue
        return value.filterNotNull().joinToString(localizer.localizedMsg("MultyValueRenderer.")) {
          renderSingleValue(it, detalizationLevel)
        }
      } else {
        return renderSingleValue(value, detalizationLevel)
      }
    }

    return nullValue
  }

  override fun render(value: Any?) = render(value, DetalizationLevel.BASIC)

  /**
   * Returns a color with both parts null; subclasses override this to color their values.
   */
  override fun getColor(value: Any?) = FieldColor(null, null)

  protected abstract fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String
}
