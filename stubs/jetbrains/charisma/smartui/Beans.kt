// Stand-in for the host's beans of its HTML UI (jetbrains.charisma.smartui): the type converter
// ("typeConvertManager") and the user filter ("userFilterService") that templates fetch by name, the decorators
// of builds ("buildDecorators": every BuildDecorator bean) and the bundle editors by field type
// ("customFieldTypeEditors": one per kind of bundle, with the dialog that edits a value).
package jetbrains.charisma.smartui

import jetbrains.charisma.service.UserFilterService
import jetbrains.charisma.service.userFilterService
import jetbrains.mps.webr.runtime.converter.TypeConvertManager
import jetbrains.charisma.customfields.complex.build.BuildDecorator
import jetbrains.charisma.customfields.complex.build.BuildDecorators
import jetbrains.charisma.customfields.plugin.CustomFieldTypeEditor
import jetbrains.charisma.customfields.plugin.CustomFieldTypeEditors
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import org.springframework.beans.factory.FactoryBean
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.stereotype.Component

@Component("typeConvertManager")
class TypeConvertManagerBean : FactoryBean<TypeConvertManager> {
    override fun getObject() = TypeConvertManager.INSTANCE
    override fun getObjectType() = TypeConvertManager::class.java
}

@Component("userFilterService")
class UserFilterServiceBean : FactoryBean<UserFilterService> {
    override fun getObject() = userFilterService
    override fun getObjectType() = UserFilterService::class.java
}

@Configuration(proxyBeanMethods = false)
open class UiConfiguration {
    @Bean("buildDecorators")
    fun buildDecorators(decorators: List<BuildDecorator>) = BuildDecorators().apply { buildDecorators = decorators }

    @Bean("customFieldTypeEditors")
    fun customFieldTypeEditors(types: List<XdCustomFieldType<*>>) = CustomFieldTypeEditors().apply {
        editors = mapOf("enum" to "EditEnumValueDialog", "state" to "EditStateDialog", "version" to "EditProjectVersionDialog",
            "build" to "EditBuildDialog", "ownedField" to "EditOwnedFieldDialog").map { (kind, dialog) ->
            CustomFieldTypeEditor().apply {
                template = dialog
                nameLocalizationId = "CustomFieldTypeEditors.$kind"
                this.types = types.filter { it.name.startsWith("$kind[") }
            }
        }
    }
}
