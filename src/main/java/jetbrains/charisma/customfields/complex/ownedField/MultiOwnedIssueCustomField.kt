/*
 * Exposes an issue's multi-value owned-field value over REST, holding OwnedBundleElement values.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
open class MultiOwnedIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : DatabaseMultiValueIssueCustomField<OwnedBundleElement>(issue, pcf), BundleIssueCustomField<OwnedBundleElement> {
    override val valueClass: KClass<OwnedBundleElement>
        get() = OwnedBundleElement::class

    /**
     * Both the database multi-value base class and BundleIssueCustomField provide this method, so
     * Kotlin requires an explicit override. This method and the next both delegate to the bundle
     * interface's version.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): OwnedBundleElement? = super<BundleIssueCustomField>.findDatabaseEntity(value)

    override fun tryGetIdentificator(value: DatabaseEntity): String = super<BundleIssueCustomField>.tryGetIdentificator(value)
}
