/*
 * Reacts to a user bundle merge by moving every user-type project custom field from the from
 * bundle onto the to bundle.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Component

@Component
class ProjectFieldMergeUserBundleHandler : MergeUserBundleHandler {

    override fun handleBundleMerge(from: XdUsersBundle, to: XdUsersBundle) {
        // Only fields bound to from are selected, so fields on other bundles stay untouched, and
        // nothing changes when none match.
        XdUserProjectCustomField.filter { it.bundle.eq(from) }.asSequence().forEach { it.bundle = to }
    }

}
