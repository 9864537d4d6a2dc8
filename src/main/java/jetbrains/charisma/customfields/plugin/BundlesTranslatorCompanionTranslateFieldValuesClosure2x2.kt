package jetbrains.charisma.customfields.plugin

/** The error logged when a bundle already holds a value named [translation], so a value cannot take that translation. */
internal class BundlesTranslatorCompanionTranslateFieldValuesClosure2x2(
    private val translation: String
) : () -> Any? {
    override fun invoke(): Any? = "Can't translate field value to \"$translation\": a value with this localized name already exists"
}
