/*
 * Spring component "issueFixVersions" that reuses the versions field logic and pairs it with the
 * affected-versions field. It sorts fifth among predefined fields.
 */
package jetbrains.charisma.customfields.predefined

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization

import org.springframework.stereotype.Component

@Component("issueFixVersions")
class IssueFixVersionsSuppliedField : IssueVersionsSuppliedField() {

    /**
     * Resolved on each access through the inherited lookup, so the pairing follows whatever that
     * lookup returns.
     */
    override val pairedField: SuppliedField
        get() = getIssueAffectedVersions()

    @PostConstruct
    fun init() {
        ordinal = 5
        emptyFieldTextLocalizationId = Localization.noFixVersions
        fieldNameLocalizationId = Localization.fixVersionsName
        fieldBundleLocalizationId = Localization.fixVersionsBundleName
        aliasesLocalizationId = Localization.fixVersionsAliases
    }
}
