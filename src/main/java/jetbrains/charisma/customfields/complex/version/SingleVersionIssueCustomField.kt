/*
 * Issue custom field holding at most one version bundle element, stored through the database
 * single-value base and published over REST. Both constructor arguments default to null.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
@JvmDefaultWithoutCompatibility
open class SingleVersionIssueCustomField(issue: Issue? = null,
                                         pcf: ProjectCustomField? = null
) : DatabaseSingleValueIssueCustomField<VersionBundleElement>(issue, pcf), BundleIssueCustomField<VersionBundleElement> {
    /**
     * Tells the bundle field contract which element class the value has.
     */
    override val valueClass get() = VersionBundleElement::class
}
