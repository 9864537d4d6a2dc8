/*
 * Exposes an issue's multi-valued build custom field over REST, with BuildBundleElement as its
 * element type. Both constructor arguments default to null. Finding the element for a database
 * entity, and getting that entity's identifier, are both delegated to the BundleIssueCustomField
 * implementations.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
open class MultiBuildIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : DatabaseMultiValueIssueCustomField<BuildBundleElement>(issue, pcf), BundleIssueCustomField<BuildBundleElement>  {

    override val valueClass: KClass<BuildBundleElement>
        get() = BuildBundleElement::class

    override fun findDatabaseEntity(value: DatabaseEntity): BuildBundleElement? {
        return super<BundleIssueCustomField>.findDatabaseEntity(value)
    }

    override fun tryGetIdentificator(value: DatabaseEntity): String {
        return super<BundleIssueCustomField>.tryGetIdentificator(value)
    }
}
