/*
 * Sets up the affected-versions field with ordinal 6 and its own name, bundle, aliases and
 * empty-text ids, and pairs it with the fix-versions field.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization

import org.springframework.stereotype.Component

@Component("issueAffectedVersions")
class IssueAffectedVersionsSuppliedField : IssueVersionsSuppliedField() {
    /**
     * Runs after construction, so the ids are set before the inherited getters read them.
     */
    @PostConstruct
    fun init() {
        ordinal = 6

        emptyFieldTextLocalizationId = Localization.noAffectedVersion
        fieldNameLocalizationId = Localization.affectedVersionsName
        fieldBundleLocalizationId = Localization.affectedVersionsBundleName
        aliasesLocalizationId = Localization.affectedVersionsAliases

    }

    override val pairedField: SuppliedField
        get() = getIssueFixVersions()
}
