/*
 * Defines the State custom field type as a Spring bean and loads its values into the query
 * parser's prefix trees. init names the type, then creates a keyword installer for XdState
 * entities that listens for entity events. install registers a tree for individual states and a
 * tree for resolved/unresolved group keywords, loads all existing states, and adds the group
 * keywords for the application locale. installInLocale swaps those group keywords when the locale
 * changes, and keeps the default-locale names present in every case. All of these methods use the
 * stateInstaller field, so init must run first.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.exodus.entitystore.Entity
import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.FieldValueComparator
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.state.parser.GroupStateFieldValue
import jetbrains.charisma.customfields.complex.state.parser.ParserAloneStateField
import jetbrains.charisma.customfields.complex.state.parser.ParserSingleStateField
import jetbrains.charisma.customfields.complex.state.parser.StateGroupTreeKey
import jetbrains.charisma.customfields.complex.state.parser.StateTreeKey
import jetbrains.charisma.customfields.complex.common.parser.LocalizableBundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.LocalizableFieldValueInstaller
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.mps.internationalization.runtime.LocaleUtil.DEFAULT_LOCALE
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("stateFieldType")
class SingleStateFieldType : SingleBundleFieldType<Entity, XdState>() {
    /**
     * Assigned only in init. Calling install or installInLocale before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateInstaller: XdEntityKeywordInstaller<XdState, BaseFieldValue<XdState>>

    @Autowired
    lateinit var stateTreeKey: StateTreeKey

    @Autowired
    lateinit var stateGroupTreeKey: StateGroupTreeKey

    companion object {
        /**
         * Builds the matcher used when removing group keywords. It accepts only
         * GroupStateFieldValue instances whose unresolved flag equals the argument, so resolved
         * and unresolved values are removed separately.
         */
        fun predicate(unresolved: Boolean) = object : IPredicate {
            override fun matches(value: Any?): Boolean {
                return value is GroupStateFieldValue && value.isUnresolved == unresolved
            }
        }
    }

    @PostConstruct
    fun init() {
        name = "state[1]"
        localizationId = "youtrack.customfieldtype.state"
        // The installer must exist before listen registers it with eventsMultiplexer; listen is
        // overridden in createAdditionalInstaller.
        stateInstaller = createAdditionalInstaller()
        stateInstaller.listen()
    }

    /**
     * Replaces the group keywords for currentLocale with those for locale. Example: moving from
     * non-default locale A to non-default locale B removes the A names and the default names, adds
     * the B names as suggestible, then re-adds the default names as not suggested. If the two
     * locales are equal, nothing is removed.
     */
    fun installInLocale(currentLocale: Locale, locale: Locale) {
        if (locale != currentLocale) {
            uninstallStateValue(GroupStateFieldValue.getResolvedInLocale(currentLocale), false)
            uninstallStateValue(GroupStateFieldValue.getUnresolvedInLocale(currentLocale), true)

            // Default-locale names are removed as well, because they are re-added below with a
            // suggestion flag that depends on the new locale.
            uninstallStateValue(GroupStateFieldValue.getResolvedInLocale(DEFAULT_LOCALE), false)
            uninstallStateValue(GroupStateFieldValue.getUnresolvedInLocale(DEFAULT_LOCALE), true)
        }
        val description = Localization.state(locale)
        installStateValue(GroupStateFieldValue.getResolvedInLocale(locale), false, true, description)
        installStateValue(GroupStateFieldValue.getUnresolvedInLocale(locale), true, true, description)

        // When locale is the default, the default names were already added above as suggestible,
        // so this branch is skipped.
        if (locale != DEFAULT_LOCALE) {
            val defaultDescription = Localization.state(DEFAULT_LOCALE)
            installStateValue(GroupStateFieldValue.getResolvedInLocale(DEFAULT_LOCALE), false, false, defaultDescription)
            installStateValue(GroupStateFieldValue.getUnresolvedInLocale(DEFAULT_LOCALE), true, false, defaultDescription)
        }
    }

    private fun installStateValue(name: String, unresolved: Boolean, shouldSuggest: Boolean, description: String) {
        stateInstaller.add(stateGroupTreeKey, name, GroupStateFieldValue(unresolved, name, description, shouldSuggest))
    }

    private fun uninstallStateValue(name: String, unresolved: Boolean) {
        stateInstaller.remove(stateGroupTreeKey, name, predicate(unresolved))
    }

    /**
     * Order matters. The state tree must be registered before stateInstaller.install fills it with
     * every existing XdState. The group tree must exist before installInLocale adds to it. Both
     * locale arguments are the same, so that call only adds keywords.
     */
    override fun install() {
        // Individual states go into a wildcard prefix collection ordered by FieldValueComparator.
        // The group tree below is a plain prefix tree with no comparator.
        prefixTrees.putTree(stateTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTree()),
                TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, FieldValueComparator())
        stateInstaller.install(XdState.all().asIterable())
        prefixTrees.putTree(stateGroupTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.PRIMARY, TreeKeyLocation.PRIMARY, null)
        installInLocale(XdApplicationMetaData.getLocale(), XdApplicationMetaData.getLocale())
        super.install()
    }

    override fun getValueType(): String {
        return "State"
    }

    /**
     * Lists the two trees registered in install, alongside the shared empty-value and
     * archived-group keys.
     */
    override val treeKeys: Iterable<PrefixIterableKey<*>>
        get() = listOf(emptyCustomFieldTreeKey, stateTreeKey, stateGroupTreeKey, archivedGroupValueTreeKey)

    public override val key: StateTreeKey
        get() = stateTreeKey

    override fun createBundle(name: String): XdStatesBundle {
        return XdStatesBundle.new { this.name = name }
    }

    /**
     * Parser fields for configured field prototypes are created as ParserSingleStateField.
     */
    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleStateFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleStateField(entity)
            }
        }
    }

    override fun createAloneCustomField(): IField {
        return ParserAloneStateField(this)
    }

    /**
     * Creates the installer for individual state values that install and installInLocale share.
     * Its value objects reference singleStateFieldType, which is the service-locator lookup rather
     * than this instance.
     */
    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdState, BaseFieldValue<XdState>> {
        return object : LocalizableFieldValueInstaller<XdState>(stateTreeKey) {
            /**
             * Returns null for a state with no bundle. Otherwise the value keeps matchingStart and
             * passes false as the last flag.
             */
            override fun createFieldValue(entity: XdState, matchingStart: Int): BaseFieldValue<XdState>? {
                val bundle = entity.bundle
                return if (bundle != null) {
                    LocalizableBundleCustomFieldValue(entity, bundle, matchingStart, singleStateFieldType, false)
                } else {
                    null
                }
            }

            /**
             * Subscribes this installer to XdState events through the outer type's
             * eventsMultiplexer.
             */
            override fun listen() {
                this@SingleStateFieldType.eventsMultiplexer.addListener(XdState, this)
            }

            /**
             * Same as createFieldValue, except that matchingStart is fixed at 0 and the last flag
             * is true, which marks the value as unsuggestable.
             */
            override fun createUnsuggestableValue(entity: XdState): BaseFieldValue<XdState>? {
                val bundle = entity.bundle
                return if (bundle != null) {
                    LocalizableBundleCustomFieldValue(entity, bundle, 0, singleStateFieldType, true)
                } else {
                    null
                }
            }
        }
    }
}
