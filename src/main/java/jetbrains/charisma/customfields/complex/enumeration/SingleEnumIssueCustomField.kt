/*
 * Models an issue custom field that holds one enum bundle element. Single-value storage comes from
 * DatabaseSingleValueIssueCustomField, while entity lookup and identifier resolution are taken
 * from BundleIssueCustomField.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
open class SingleEnumIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) :
        DatabaseSingleValueIssueCustomField<EnumBundleElement>(issue, pcf),
        BundleIssueCustomField<EnumBundleElement> {

    override val valueClass: KClass<EnumBundleElement>
        get() = EnumBundleElement::class

    /**
     * Both supertypes supply this member, so the bundle version is selected explicitly, as it is
     * for tryGetIdentificator.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): EnumBundleElement? = super<BundleIssueCustomField>.findDatabaseEntity(value)

    override fun tryGetIdentificator(value: DatabaseEntity): String = super<BundleIssueCustomField>.tryGetIdentificator(value)

}
