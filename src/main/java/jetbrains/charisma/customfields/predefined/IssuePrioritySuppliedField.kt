/*
 * Spring component "issuePriority" that defines the predefined single-enum priority field and
 * supplies its translatable values. Creating a bundle also creates one enum value for each
 * Priorities constant, each with its own ordinal and colour index. It sorts first, and its default
 * is the localized name of NORMAL.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.persistent.XdApplicationMetaData

import org.springframework.stereotype.Component

@Component("issuePriority")
class IssuePrioritySuppliedField : BaseBundleSuppliedField(), TranslatableBundleValuesProvider {
    /**
     * No aliases localization key is set here, unlike the assignee, build and fix-versions fields.
     */
    @PostConstruct
    fun init() {
        ordinal = 0
        emptyFieldTextLocalizationId = Localization.noPriority
        fieldNameLocalizationId = Localization.priorityName
        fieldBundleLocalizationId = Localization.priorityBundleName
    }

    override val customFieldType: XdCustomFieldType<*>
        get() = singleEnumFieldType

    /**
     * Localized with the application locale, so the default name changes when that locale changes.
     */
    override val defaultValueName: String
        get() = Priorities.NORMAL.presentation()

    override fun bundleMatchesType(bundle: XdBundle<*>): Boolean = bundle is XdEnumFieldsBundle

    /**
     * Fills the new bundle with the five priorities in declaration order, from SHOW_STOPPER to
     * MINOR.
     */
    override fun createBundle(name: String): XdFieldBundle<*> {
        val bundle = XdEnumFieldsBundle.new {
            this.name = name
        }
        for (priority in Priorities.values()) {
            priority.create(bundle)
        }
        return bundle
    }

    /**
     * Exposes every constant so the bundle values can be translated by their localization ids.
     */
    override fun getValues(): Iterable<TranslatableEnum> = Priorities.values().toList()

    /**
     * color becomes the value's colour index (20 down to 16), and valueOrdinal is its sort
     * position (0 to 4).
     */
    enum class Priorities(val color: Int, val valueOrdinal: Int, private val localizationId: String) : TranslatableEnum {
        SHOW_STOPPER(20, 0, "youtrack.priority.show_stopper"),
        CRITICAL(19, 1, "youtrack.priority.critical"),
        MAJOR(18, 2, "youtrack.priority.major"),
        NORMAL(17, 3, "youtrack.priority.normal"),
        MINOR(16, 4, "youtrack.priority.minor");

        // Uses the application locale, not the default locale.
        fun presentation(): String = presentation(XdApplicationMetaData.getLocale())

        override fun presentation(locale: Locale): String = localizer.getMsgInLocale(localizationId, locale)

        // The stored name is always the default-locale text. localizedName is set only when the
        // application locale differs and its text differs, so with equal locales it stays unset.
        fun create(bundle: XdEnumFieldsBundle): XdEnumField = XdEnumField.new {
            this.bundle = bundle
            name = presentation(LocaleUtil.DEFAULT_LOCALE)
            if (LocaleUtil.DEFAULT_LOCALE != XdApplicationMetaData.getLocale()) {
                if (name != this@Priorities.presentation()) localizedName = this@Priorities.presentation()
            }
            // For example, CRITICAL gets ordinal 1 and colour index 19.
            ordinal = valueOrdinal
            colorIndex = this@Priorities.color
        }
    }
}
