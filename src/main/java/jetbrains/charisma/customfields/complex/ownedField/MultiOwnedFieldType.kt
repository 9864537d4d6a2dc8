/*
 * Defines the multi-value owned-field custom field type as a Spring component, under the bean name
 * that Beans.kt looks up. After construction, init sets its name and localization key. The type
 * then supplies a query installer that wraps each field prototype in a ParserMultiBundleField. It
 * also supplies a parser for the field used on its own, and XdOwnedField as the entity type of its
 * values.
 */
package jetbrains.charisma.customfields.complex.ownedField

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

import org.springframework.stereotype.Component

@Component("multiOwnedFieldType")
class MultiOwnedFieldType : MultiBundleFieldType<Entity, XdOwnedField>(), OwnedFieldType {

    /**
     * Runs after the container has built and injected the bean.
     */
    @PostConstruct
    fun init() {
        name = "ownedField[*]"
        localizationId = "youtrack.customfieldtype.multipleownedField"
    }

    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiOwnedFieldType) {
        override fun toField(entity: XdCustomFieldPrototype): ParserMultiBundleField = ParserMultiBundleField(entity, this@MultiOwnedFieldType)
    }

    override fun getTypeName() = "jetbrains.charisma.customfields.complex.ownedEnum.MultiOwnedFieldType"

    override fun createAloneCustomField(): IField = ParserAloneBundleField<XdOwnedField>(this)

    override fun getValueType(): String = XdOwnedField.entityType
}
