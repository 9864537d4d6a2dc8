/*
 * Issue custom field holding several version bundle elements, stored through the database
 * multi-value base and published over REST. Both constructor arguments default to null.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
@JvmDefaultWithoutCompatibility
open class MultiVersionIssueCustomField(issue: Issue? = null,
                                        pcf: ProjectCustomField? = null
) : DatabaseMultiValueIssueCustomField<VersionBundleElement>(issue, pcf), BundleIssueCustomField<VersionBundleElement> {
    /**
     * Tells the bundle field contract which element class the values have.
     */
    override val valueClass get() = VersionBundleElement::class
}
