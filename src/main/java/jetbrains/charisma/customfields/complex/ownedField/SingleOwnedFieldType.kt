/*
 * Registers the single-value owned field type as a Spring bean and wires its values into the query
 * parser's keyword trees. On startup, init sets the name and localization id, builds a second
 * installer keyed by owned-field names and starts it listening for entity changes. install then
 * registers a wildcard prefix tree under the owned-field key, loads every existing owned field
 * into it, and runs the base type's installation. The extra installer keeps that tree in sync as
 * owned fields change.
 */
package jetbrains.charisma.customfields.complex.ownedField

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.SingleBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.common.parser.BundleCustomFieldValue
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.TreeKeyLocation

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.all
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleOwnedFieldType")
class SingleOwnedFieldType : SingleBundleFieldType<Entity, XdOwnedField>(), OwnedFieldType {

    /**
     * Created in init, so it must not be used before the post-construct step runs.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdOwnedField, BaseFieldValue<XdOwnedField>>

    override fun getTypeName(): String =
        "jetbrains.charisma.customfields.complex.ownedEnum.SingleOwnedFieldType"

    /**
     * Standalone parser field for this type, bound to this instance.
     */
    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdOwnedField>(this)

    override fun getValueType(): String =
        XdOwnedField.entityType

    @Autowired
    lateinit var ownedFieldTreeKey: OwnedFieldTreeKey

    @PostConstruct
    fun init() {
        name = "ownedField[1]"
        localizationId = "youtrack.customfieldtype.singleownedField"
        additionalInstaller = createAdditionalInstaller()
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserSingleBundleField>(this@SingleOwnedFieldType) {
        override fun toField(entity: XdCustomFieldPrototype): ParserSingleBundleField = ParserSingleBundleField(entity, this@SingleOwnedFieldType)
    }

    override fun install() {
        // The tree is registered first so the installer below has a tree under this key to add
        // entries to.
        prefixTrees.putTree(ownedFieldTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTree()), TreeKeyLocation.MAJOR, TreeKeyLocation.MAJOR, null)
        additionalInstaller.install(XdOwnedField.all().asIterable())
        super<SingleBundleFieldType>.install()
    }

    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdOwnedField, BaseFieldValue<XdOwnedField>> {
        return object : XdSpaceSeparatedInstaller<XdOwnedField>(ownedFieldTreeKey) {

            /**
             * Each field is matched by its name.
             */
            override fun getOption(entity: XdOwnedField): String = entity.name

            /**
             * Beyond the base check, a change of the field's bundle also triggers an update,
             * because the produced value carries the bundle.
             */
            override fun requiresUpdate(old: XdOwnedField, current: XdOwnedField) = super.requiresUpdate(old, current) || old.hasChanges(XdOwnedField::bundle)

            override fun createFieldValue(entity: XdOwnedField, matchingStart: Int): BaseFieldValue<XdOwnedField>? {
                // Fields without a bundle produce no value (null).
                return entity.bundle?.let { BundleCustomFieldValue(entity, it, matchingStart, singleOwnedFieldType) }
            }

            override fun listen() {
                // Subscribes this installer to XdOwnedField entity events via the multiplexer.
                eventsMultiplexer.addListener(XdOwnedField, this)
            }

        }
    }
}
