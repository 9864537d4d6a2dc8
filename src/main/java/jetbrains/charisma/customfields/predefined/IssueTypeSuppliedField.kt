/*
 * Supplies the predefined issue type field as a Spring bean backed by a single-value enumeration
 * bundle. The nested enum lists the type values with fixed ordinals and localization keys.
 * createBundle makes a new enumeration bundle with one element per non-deprecated value, naming
 * each by its default-locale text. init sets the inherited ordinal and localization keys after
 * construction. getValues returns every enum value, including deprecated ones, so all of them can
 * be translated.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale
import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.springframework.stereotype.Component

@Component("issueType")
class IssueTypeSuppliedField : BaseBundleSuppliedField(), TranslatableBundleValuesProvider {

    /**
     * valueOrdinal is copied into each created element's ordinal. deprecated marks values that
     * createBundle leaves out of new bundles.
     */
    enum class Types private constructor(
        private val valueOrdinal: Int,
        private val localizationId: String,
        val deprecated: Boolean = false
    ) :
        TranslatableEnum {
        BUG(0, "youtrack.type.bug"),
        COSMETICS(1, "youtrack.type.cosmetics"),
        EXCEPTION(2, "youtrack.type.exception"),
        FEATURE(3, "youtrack.type.feature"),
        TASK(4, "youtrack.type.task"),
        USABILITY_PROBLEM(5, "youtrack.type.usability_problem"),
        PERFORMANCE_PROBLEM(6, "youtrack.type.performance_problem"),
        EPIC(7, "youtrack.type.epic"),
        /**
         * The two deprecated values are skipped by createBundle but are still returned by
         * getValues.
         */
        META_ISSUE_DEPRECATED(8, "youtrack.type.meta_issue", true),
        AUTO_REPORTED_EXCEPTION_DEPRECATED(9, "youtrack.type.auto_reported_exception", true);

        /**
         * Resolves the text in the current application locale by passing it to the localizer-based
         * override below.
         */
        fun presentation() = presentation(XdApplicationMetaData.getLocale())

        override fun presentation(locale: Locale): String = localizer.getMsgInLocale(localizationId, locale)

        fun create(bundle: XdEnumFieldsBundle): XdEnumField {
            return XdEnumField.new {
                this.bundle = bundle
                name = this@Types.presentation(LocaleUtil.DEFAULT_LOCALE)
                // localizedName is set only when the application locale is not the default and its
                // text differs from the default text. If a translation yields the same words as
                // the default, the element keeps just its name.
                if (LocaleUtil.DEFAULT_LOCALE != XdApplicationMetaData.getLocale() && name != this@Types.presentation()) {
                    localizedName = this@Types.presentation()
                }
                ordinal = valueOrdinal
            }
        }
    }

    /**
     * Writes the ordinal and three localization keys into inherited state. Nothing reads them
     * here, so this only matters for later calls on the base class.
     */
    @PostConstruct
    fun init() {
        ordinal = 1
        emptyFieldTextLocalizationId = Localization.noType
        fieldNameLocalizationId = Localization.typeName
        fieldBundleLocalizationId = Localization.typeBundleName
    }

    /**
     * Computed on each read, so the default value's name follows the current application locale.
     */
    override val defaultValueName: String
        get() = Types.BUG.presentation()


    override val customFieldType: XdCustomFieldType<*>
        get() = singleEnumFieldType

    /**
     * The new bundle gets eight elements, BUG through EPIC, with ordinals 0 to 7. The values with
     * ordinals 8 and 9 are filtered out as deprecated.
     */
    override fun createBundle(name: String): XdEnumFieldsBundle {
        val result = XdEnumFieldsBundle.new { this.name = name }
        Types.values().filter { !it.deprecated }.forEach {
            it.create(result)
        }
        return result
    }

    /**
     * Only enumeration bundles are accepted as this field's bundle.
     */
    override fun bundleMatchesType(bundle: XdBundle<*>) = bundle is XdEnumFieldsBundle

    override fun getValues(): Iterable<TranslatableEnum> = Types.values().asIterable()
}
