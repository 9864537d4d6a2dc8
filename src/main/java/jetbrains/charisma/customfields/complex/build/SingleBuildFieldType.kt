/*
 * Registers the field type for custom fields that hold one build per issue, and keeps the query
 * parser's build-name tree in step with the stored builds. Besides the usual per-prototype
 * installer, it owns a second installer that indexes each XdBuild by name, together with its
 * bundle, under the type's key. init names the type and subscribes that installer to build entity
 * events. install then registers the build tree, fills it from all existing builds and only
 * afterwards runs the inherited installation.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.exodus.entitystore.Entity
import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.BundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component
class SingleBuildFieldType : SingleBundleFieldType<Entity, XdBuild>(), BuildType {
    /**
     * This instance is created during construction, so init and install share it. It reads key,
     * which BuildType resolves to buildTreeKey.
     */
    private val additionalInstaller = createAdditionalInstaller()

    @PostConstruct
    fun init() {
        name = "build[1]"
        localizationId = "youtrack.customfieldtype.singlebuild"

        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleBuildFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleBundleField(entity, this@SingleBuildFieldType)
            }
        }
    }

    override fun install() {
        // The tree is registered under buildTreeKey before the existing builds are added to it. It
        // is a wildcard prefix collection over a fresh prefix tree, placed at MAJOR for both
        // locations.
        prefixTrees.putTree(buildTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTree()),
                TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, null)
        // Every stored build is loaded here, so this step grows with the number of builds.
        additionalInstaller.install(XdBuild.all().asIterable())

        super.install()
    }

    override fun getValueType(): String {
        return XdBuild.entityType
    }

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdBuild>(this)
    }

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdBuild, BaseFieldValue<XdBuild>> {
        return object : XdSpaceSeparatedInstaller<XdBuild>(key) {
            override fun getOption(entity: XdBuild): String {
                return entity.name
            }

            /**
             * A change to the build's bundle also triggers an update, because each indexed value
             * holds a reference to the bundle.
             */
            override fun requiresUpdate(old: XdBuild, current: XdBuild): Boolean {
                return super.requiresUpdate(old, current)
                        || old.hasChanges(XdBuild::bundle)
            }

            /**
             * A build whose bundle is null yields null instead of a field value. matchingStart is
             * passed through unchanged.
             */
            override fun createFieldValue(entity: XdBuild, matchingStart: Int): BaseFieldValue<XdBuild>? {
                val bundle = entity.bundle
                return bundle?.let {
                    BundleCustomFieldValue(entity, it, matchingStart, singleBuildFieldType)
                }
            }

            /**
             * This subscribes the installer to events for XdBuild entities through the events
             * multiplexer. It is called from init.
             */
            override fun listen() {
                eventsMultiplexer.addListener(XdBuild.Companion, this)
            }
        }
    }
}
