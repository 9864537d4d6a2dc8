/*
 * Spring component for the multi-value enum custom field type, combining the EnumType defaults
 * with MultiBundleFieldType. After construction, init assigns its type name and localization id.
 * createInstaller and createAloneCustomField both hand out parser-side fields that refer back to
 * this same instance. Those fields therefore see the name and keys set on it.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.exodus.entitystore.Entity
import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.youtrack.api.parser.IField

import org.springframework.stereotype.Component

@Component("multiEnumFieldType")
class MultiEnumFieldType : EnumType, MultiBundleFieldType<Entity, XdEnumField>() {

    /**
     * Runs once Spring has constructed the bean, so name "enum[*]" and the localization id are
     * assigned here rather than in a constructor.
     */
    @PostConstruct
    fun init() {
        name = "enum[*]"
        localizationId = "youtrack.customfieldtype.multipleEnum"
    }

    /**
     * Each call returns a new anonymous installer. Its toField wraps a custom field prototype
     * entity in a ParserMultiBundleField tied to this type.
     */
    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiEnumFieldType) {
            protected override fun toField(entity: XdCustomFieldPrototype): ParserMultiBundleField {
                return ParserMultiBundleField(entity, this@MultiEnumFieldType)
            }
        }
    }

    override fun getValueType() = XdEnumField.entityType

    /**
     * Returns a new standalone parser field tied to this type on each call.
     */
    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdEnumField>(this)
    }
}
