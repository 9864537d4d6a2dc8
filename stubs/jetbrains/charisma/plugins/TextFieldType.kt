// Stand-in for the host's text field type (bean "textFieldType", type name "text"): multi-line text values (strings)
// on the module's simple-type base, stored, searched and set by command as string fields are (the module's string
// parser field and trees).
package jetbrains.charisma.plugins

import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.charisma.customfields.simple.string.ParserStringField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service("textFieldType")
class TextFieldType : SimpleComparableCustomFieldType<String>() {
    @PostConstruct
    fun init() {
        name = "text"
        localizationId = "youtrack.customfieldtype.text"
    }

    override val valueClass: Class<*> = String::class.java

    override fun createValueFromString(value: String?): String? = value?.takeIf { it.isNotEmpty() }

    override fun convertNumericValue(value: Number): String = value.toString()

    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserStringField>(this@TextFieldType) {
        override fun toField(entity: XdCustomFieldPrototype) = ParserStringField(entity)
    }

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean =
        super.canSetValue(issue, prototype, value) && (value is String || value == null && prototype.getProjectCustomField(issue.project)?.canBeEmpty == true)
}
