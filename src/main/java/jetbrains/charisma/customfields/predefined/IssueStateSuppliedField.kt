/*
 * Supplies the predefined state field, with its field type, localization ids, default value and
 * the states bundle that backs it. When a bundle is created, each States entry flagged
 * createByDefault becomes an XdState inside it. Each such state carries its fixed ordinal, its
 * resolved flag and an optional description. getValues exposes the same enum so that bundle values
 * can be translated. Names stored on new states use the default locale, while displayed text
 * follows the server locale.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.youtrack.api.l10n.TranslatableEnum
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.persistent.XdApplicationMetaData

import org.springframework.stereotype.Component

@Component("issueState")
public class IssueStateSuppliedField : BaseBundleSuppliedField(), TranslatableBundleValuesProvider {

    /**
     * Localized in the current server locale, so the default value name changes with that setting.
     */
    public override val defaultValueName: String
        get() = States.SUBMITTED.presentation()

    protected override val customFieldType: XdCustomFieldType<*>
        get() = singleStateFieldType

    @PostConstruct
    fun init() {
        // Sets the position among supplied fields; the subsystem field uses 4.
        ordinal = 2
        emptyFieldTextLocalizationId = Localization.noState
        fieldNameLocalizationId = Localization.stateName
        fieldBundleLocalizationId = Localization.stateBundleName
    }

    protected override fun bundleMatchesType(bundle: XdBundle<*>): Boolean {
        // Only a states bundle can back this field, and any other bundle kind is rejected.
        return bundle is XdStatesBundle
    }

    protected override fun createBundle(name: String): XdFieldBundle<*> {
        val statesBundle = XdStatesBundle.new { this.name = name }
        // Every entry except NEW is created, giving twelve states with ordinals 0 through 11. NEW
        // is skipped because its createByDefault is false.
        States.values().filter { it.createByDefault }.forEach { it.create(statesBundle) }
        return statesBundle
    }

    public override fun getValues(): Iterable<TranslatableEnum> {
        // Returns all entries, NEW included, even though no bundle gets NEW by default.
        return States.values().toList()
    }

    /**
     * valueOrdinal becomes the created state's ordinal, and isResolved becomes its resolved flag.
     * IssueResolvedStatusProviderImpl reads that flag when judging issues. A non-null
     * descriptionId supplies the state's description.
     */
    enum class States constructor(
            private val localizationId: String,
            private val valueOrdinal: Int,
            private val isResolved: Boolean,
            private val descriptionId: String?,
            val createByDefault: Boolean = true
    ) : TranslatableEnum {

        SUBMITTED("youtrack.state.submitted", 0, false, null),
        OPEN("youtrack.state.open", 1, false, null),
        IN_PROGRESS("youtrack.state.in_progress", 2, false, null),
        TO_BE_DISCUSSED("youtrack.state.to_be_discussed", 3, false, null),
        REOPENED("youtrack.state.reopened", 4, false, null),
        CANT_REPRODUCE("youtrack.state.cant_reproduce", 5, true, null),
        DUPLICATE("youtrack.state.duplicate", 6, true, null),
        FIXED("youtrack.state.fixed", 7, true, null),
        WONT_FIX("youtrack.state.wont_fix", 8, true, null),
        INCOMPLETE("youtrack.state.incomplete", 9, true, "yoturack.state.incomplete.description"),
        OBSOLETE("youtrack.state.obsolete", 10, true, null),
        VERIFIED("youtrack.state.verified", 11, true, "yoturack.state.verified.description"),
        /**
         * NEW is the only entry that turns off createByDefault.
         */
        NEW("youtrack.state.new", 12, false, null, false);

        public fun presentation(): String {
            return presentation(XdApplicationMetaData.getLocale())
        }

        /**
         * Looks up the message for localizationId in the given locale.
         */
        override fun presentation(locale: Locale): String {
            return localizer.getMsgInLocale(localizationId, locale)
        }

        fun create(bundle: XdStatesBundle): XdState {
            return XdState.new {
                this.bundle = bundle
                // The stored name always uses the default locale, so it does not depend on the
                // server locale setting.
                this.name = this@States.presentation(LocaleUtil.DEFAULT_LOCALE)
                // localizedName is set only when the server locale differs from the default and
                // the text differs too; otherwise it stays unset.
                if (LocaleUtil.DEFAULT_LOCALE != XdApplicationMetaData.getLocale() && this.name != this@States.presentation()) {
                    this.localizedName = this@States.presentation()
                }
                this.ordinal = valueOrdinal
                if (this@States.descriptionId != null) {
                    // The description uses the server locale, unlike the name, which uses the
                    // default locale.
                    this.description = localizer.localizedMsgInServerLocale(this@States.descriptionId)
                }
                this.isResolved = this@States.isResolved
            }
        }

    }
}
