// Stand-in for the host's custom-field API (jetbrains.youtrack.api.customfields): how field values are rendered
// and coloured, at a level of detail.
package jetbrains.youtrack.api.customfields

enum class DetalizationLevel {
    RAW,
    PRIMITIVE,
    PRIMITIVE_NO_LOCALIZATION,
    BASIC,
    COMMAND,
    API,
    FULL
}

/** Foreground and background colour of a value; nulls for the default colours. */
data class FieldColor(val fg: String?, val bg: String?) {
    fun fg(): String? = fg
    fun bg(): String? = bg
}

interface FieldValueRenderer {
    fun render(value: Any?, detalizationLevel: DetalizationLevel): String

    fun render(value: Any?): String = render(value, DetalizationLevel.BASIC)

    fun getColor(value: Any?): FieldColor = FieldColor(null, null)

    fun getPresentation(value: Any?, detalizationLevel: DetalizationLevel): String = render(value, detalizationLevel)

    fun getPresentation(value: Any?): String = render(value)
}
