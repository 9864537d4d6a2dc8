/*
 * Registers the multi-valued version custom field type as a Spring bean whose name and
 * localization key are set after construction. Its installer turns each custom field prototype
 * into a parser field for multiple versions. A field used without a prototype is parsed as a plain
 * bundle field over project versions.
 */
package jetbrains.charisma.customfields.complex.version

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.complex.version.parser.ParserMultiVersionField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

import org.springframework.stereotype.Component

@Component("multiVersionFieldType")
class MultiVersionFieldType : MultiBundleFieldType<Entity, XdProjectVersion>(), VersionType {

    @PostConstruct
    fun init() {
        // Differs from the single-version type's "version[1]" name, which keeps the two bean types
        // apart.
        name = "version[*]"
        localizationId = "youtrack.customfieldtype.multipleversion"
    }

    override fun createInstaller(): CustomFieldInstaller = MyCustomFieldInstaller(this)

    /**
     * Values are project version entities, identified by their entity type name.
     */
    override fun getValueType(): String = XdProjectVersion.entityType

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdProjectVersion>(this)
    }

    private class MyCustomFieldInstaller : CustomFieldKeyWordInstaller<ParserMultiBundleField> {

        constructor(customFieldType: XdCustomFieldType<*>) : super(customFieldType)

        /**
         * Each prototype of this type becomes a multi-version parser field.
         */
        override fun toField(entity: XdCustomFieldPrototype): ParserMultiBundleField {
            return ParserMultiVersionField(entity)
        }
    }
}
