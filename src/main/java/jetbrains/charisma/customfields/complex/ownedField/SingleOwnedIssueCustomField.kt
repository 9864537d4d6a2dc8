/*
 * Binds a single-valued issue custom field to owned bundle elements. Value storage comes from
 * DatabaseSingleValueIssueCustomField, while entity lookup and identifier extraction are taken
 * from BundleIssueCustomField.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
open class SingleOwnedIssueCustomField(
    issue: Issue? = null,
    pcf: ProjectCustomField? = null
): DatabaseSingleValueIssueCustomField<OwnedBundleElement>(issue, pcf), BundleIssueCustomField<OwnedBundleElement> {
    override val valueClass: KClass<OwnedBundleElement>
        get() = OwnedBundleElement::class

    /**
     * Both supertypes declare this member, so Kotlin requires an explicit override; it delegates
     * to the bundle interface's version rather than the database base class.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): OwnedBundleElement? {
        return super<BundleIssueCustomField>.findDatabaseEntity(value)
    }

    /**
     * Resolves the same two-supertype conflict as findDatabaseEntity, again choosing
     * BundleIssueCustomField.
     */
    override fun tryGetIdentificator(value: DatabaseEntity): String {
        return super<BundleIssueCustomField>.tryGetIdentificator(value)
    }
}
