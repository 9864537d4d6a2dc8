/*
 * Defines the single-valued version custom field type bean and the keyword setup that lets query
 * text match project versions. At startup it names the type, builds an extra installer that turns
 * each project version name into a keyword, and subscribes that installer to version changes.
 * install() must register the version and version-group prefix trees before filling them. It fills
 * them in a set order: first the released-group keywords for the application locale, then every
 * existing version, then the base class installation.
 */
package jetbrains.charisma.customfields.complex.version

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.FieldValueComparator
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.version.parser.GroupReleasedFieldValue
import jetbrains.charisma.customfields.complex.version.parser.ParserSingleVersionField
import jetbrains.charisma.customfields.complex.version.parser.ProjectVersionFieldValue
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleVersionFieldType")
class SingleVersionFieldType : SingleBundleFieldType<Entity, XdProjectVersion>(), VersionType {

    @Autowired
    lateinit var versionTreeKey: VersionTreeKey

    @Autowired
    lateinit var versionGroupTreeKey: VersionGroupTreeKey

    /**
     * Built in init; because it is lateinit, any use before init throws.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdProjectVersion, BaseFieldValue<XdProjectVersion>>

    @PostConstruct
    fun init() {
        name = "version[1]"
        localizationId = "youtrack.customfieldtype.singleversion"

        additionalInstaller = createAdditionalInstaller()
        // Must follow creation; from here the installer receives version entity events and keeps
        // its keywords current.
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller = MyCustomFieldInstaller(this)

    override fun install() {
        // The version tree is wrapped in a wildcard prefix collection and ordered by
        // FieldValueComparator; the group tree below uses PRIMARY locations and no comparator.
        prefixTrees.putTree(
                versionTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTree<IVersion>()),
                TreeKeyLocation.MAJOR,
                TreeKeyLocation.MAJOR,
                FieldValueComparator<IVersion>())

        prefixTrees.putTree<IVersionGroup>(
                versionGroupTreeKey,
                prefixIterableFactory.createPrefixTree<IVersionGroup>(),
                TreeKeyLocation.PRIMARY,
                TreeKeyLocation.PRIMARY,
                null
        )

        // The same locale is passed twice, so installInLocale skips the uninstall branch and only
        // installs.
        installInLocale(XdApplicationMetaData.getLocale(), XdApplicationMetaData.getLocale())

        // Indexes every stored project version through the installer bound to versionTreeKey, so
        // the trees must already exist.
        additionalInstaller.install((XdProjectVersion.all()).asIterable())

        super.install()
    }

    /**
     * Example: from the default locale to locale X, it uninstalls the default twice (as current
     * and as default), installs X with true, then again with false because X is not the default.
     * Same locale twice installs with true, plus false unless it is the default.
     */
    fun installInLocale(currentLocale: Locale, locale: Locale) {
        if (locale != currentLocale) {
            GroupReleasedFieldValue.uninstallInLocale(additionalInstaller, currentLocale)
            GroupReleasedFieldValue.uninstallInLocale(additionalInstaller, LocaleUtil.DEFAULT_LOCALE)
        }

        GroupReleasedFieldValue.installInLocale(additionalInstaller, locale, true)

        if (locale != LocaleUtil.DEFAULT_LOCALE) {
            GroupReleasedFieldValue.installInLocale(additionalInstaller, locale, false)
        }
    }

    override fun getValueType(): String = XdProjectVersion.entityType

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdProjectVersion, BaseFieldValue<XdProjectVersion>> {
        return object : XdSpaceSeparatedInstaller<XdProjectVersion>(versionTreeKey) {
            /**
             * The version name is the text that query keywords are matched against.
             */
            override fun getOption(entity: XdProjectVersion): String {
                return entity.name
            }

            override fun createFieldValue(entity: XdProjectVersion, matchingStart: Int): BaseFieldValue<XdProjectVersion>? {
                // A version without a bundle yields no field value, so it gets no keyword.
                val bundle = entity.bundle ?: return null
                return ProjectVersionFieldValue(entity, bundle, matchingStart)
            }

            /**
             * Besides the base checks, a change to released or bundle also forces re-indexing,
             * since the field value is built from the bundle.
             */
            override fun requiresUpdate(old: XdProjectVersion, current: XdProjectVersion) =
                    super.requiresUpdate(old, current) || old.hasChanges(XdProjectVersion::released) || old.hasChanges(XdProjectVersion::bundle)

            /**
             * Subscribes to XdProjectVersion events only.
             */
            override fun listen() {
                eventsMultiplexer.addListener(XdProjectVersion, this)
            }

        }
    }

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdProjectVersion>(this)
    }

    private class MyCustomFieldInstaller : CustomFieldKeyWordInstaller<ParserSingleBundleField> {

        constructor(customFieldType: XdCustomFieldType<*>) : super(customFieldType)

        /**
         * Each prototype of this type becomes a single-version parser field.
         */
        override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
            return ParserSingleVersionField(entity)
        }
    }
}
