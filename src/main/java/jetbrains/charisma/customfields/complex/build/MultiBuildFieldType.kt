/*
 * Registers the field type for custom fields that hold several builds per issue, with query parser
 * support built from shared bundle classes. Spring creates it as the bean named
 * multiBuildFieldType, and init then sets its type name and localization id. The installer turns
 * each custom field prototype into a parser field that accepts many build values.
 * createAloneCustomField builds a parser field from the type alone.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.exodus.entitystore.Entity
import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldType
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.common.parser.ParserAloneBundleField
import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.youtrack.api.parser.IField

import org.springframework.stereotype.Component

@Component("multiBuildFieldType")
class MultiBuildFieldType : MultiBundleFieldType<Entity, XdBuild>(), BuildType {

    @PostConstruct
    fun init() {
        // The [*] suffix marks the multi-value variant, while the single-value type uses build[1].
        name = "build[*]"
        localizationId = "youtrack.customfieldtype.multiplebuild"
    }

    override fun getValueType(): String {
        return XdBuild.entityType
    }

    override fun createAloneCustomField(): IField {
        return ParserAloneBundleField<XdBuild>(this)
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserMultiBundleField>(this@MultiBuildFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserMultiBundleField {
                return ParserMultiBundleField(entity, this@MultiBuildFieldType)
            }
        }
    }
}
