/*
 * Supplies the predefined assignee field as a Spring bean: a single-user field whose localized
 * name, aliases and empty text come from ids set in init.
 */
package jetbrains.charisma.customfields.predefined

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.user.XdUserCustomFieldDefaults
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.plugin.IssueAssigneeProvider

import org.springframework.stereotype.Component

@Component("issueAssignee")
class IssueAssigneeSuppliedField : BaseSuppliedField(), IssueAssigneeProvider {

    override val customFieldType: XdCustomFieldType<*>
        get() = singleUserFieldType
    /**
     * Empty values display the localized empty-field text.
     */
    override fun createDefaults() = XdUserCustomFieldDefaults.new {
        nullValueText = emptyFieldText
    }

    override val prototypeNullable: XdCustomFieldPrototype?
        get() {
            // Null when no prototype matches fieldName.
            return XdCustomFieldPrototype.findPrototype(fieldName)
        }

    /**
     * Spring runs this once after construction, before the bean is handed to other beans.
     */
    @PostConstruct
    fun init() {
        ordinal = 3
        emptyFieldTextLocalizationId = Localization.noAssignee
        fieldNameLocalizationId = Localization.assigneeName
        aliasesLocalizationId = Localization.assigneeAliases
    }

    /**
     * Takes the first comma-separated alias, so "a,b" gives "a"; null aliases throw.
     */
    fun getSearchKeyWord(locale: Locale): String = getAliases(locale)!!.split(",")[0]
}
