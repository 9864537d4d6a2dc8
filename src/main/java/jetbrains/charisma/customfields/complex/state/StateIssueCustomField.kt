/*
 * Issue-level custom field that holds one state value. Storage comes from the database
 * single-value base class and bundle behaviour from BundleIssueCustomField. valueClass tells both
 * that the values are StateBundleElement instances; issue and project field may be null.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.common.BundleIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import kotlin.reflect.KClass

@RestPublic
@JvmDefaultWithoutCompatibility
open class StateIssueCustomField(issue: Issue? = null,  pcf: ProjectCustomField? = null):
        DatabaseSingleValueIssueCustomField<StateBundleElement>(issue, pcf), BundleIssueCustomField<StateBundleElement> {
    override val valueClass: KClass<StateBundleElement> get() = StateBundleElement::class
}
