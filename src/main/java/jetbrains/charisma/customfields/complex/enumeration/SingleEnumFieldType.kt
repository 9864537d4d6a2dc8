/*
 * Registers the single-value enum custom field type, named "enum[1]", with the query parser.
 * Spring calls init after construction: it sets the name and localization id, then builds an extra
 * keyword installer for enum values and subscribes it to XdEnumField events. install then
 * registers a wildcard prefix tree under the type's key. It feeds every stored XdEnumField into
 * that installer and finally runs the inherited install. init must run before install, because
 * install uses the lateinit installer.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.exodus.entitystore.Entity
import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.LocalizableBundleCustomFieldValue
import jetbrains.charisma.customfields.complex.common.parser.LocalizableFieldValueInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.stereotype.Component

@Component("singleEnumFieldType")
class SingleEnumFieldType() : SingleBundleFieldType<Entity, XdEnumField>(), EnumType {

    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdEnumField, BaseFieldValue<XdEnumField>>

    @PostConstruct
    public fun init() {
        name = "enum[1]"
        localizationId = "youtrack.customfieldtype.singleEnum"
        // The installer has to exist before listen is called on it, so these two lines keep this
        // order.
        additionalInstaller = createAdditionalInstaller()
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        // Turns each custom field prototype into a ParserSingleBundleField that is bound to this
        // type.
        return object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleEnumFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField {
                return ParserSingleBundleField(entity, this@SingleEnumFieldType)
            }
        }
    }

    override fun install() {
        // Registers the tree for this key before enum values are installed into it below.
        prefixTrees.putTree(
                key,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTree()),
                TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, null)
        // Loads keywords for all enum values already in the database; later changes arrive through
        // the listener set up in init.
        additionalInstaller.install(XdEnumField.all().asIterable())
        super<SingleBundleFieldType>.install()
    }

    override fun getValueType(): String = XdEnumField.entityType

    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdEnumField>(this)

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdEnumField, BaseFieldValue<XdEnumField>> {
        return object : LocalizableFieldValueInstaller<XdEnumField>(key) {
            /**
             * Values without a bundle produce null here, so no parser value is built for them.
             * Suggestable values keep their matchingStart and pass false, while unsuggestable ones
             * use 0 and true.
             */
            override fun createFieldValue(entity: XdEnumField, matchingStart: Int): BaseFieldValue<XdEnumField>? =
                    entity.bundle?.let { LocalizableBundleCustomFieldValue(entity, it, matchingStart, singleEnumFieldType, false) }

            override fun createUnsuggestableValue(entity: XdEnumField): BaseFieldValue<XdEnumField>? =
                    entity.bundle?.let { LocalizableBundleCustomFieldValue(entity, it, 0, singleEnumFieldType, true) }

            override fun listen() {
                eventsMultiplexer.addListener(XdEnumField, this)
            }
        }
    }
}
