/*
 * On synchronous removal of a project custom field, passes its oldBundle to removeIfUnused.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import kotlinx.dnq.listener.XdEntityListener

class ProjectFieldsListener : XdEntityListener<XdProjectCustomField> {

    override fun removedSync(removed: XdProjectCustomField) {
        processOldBundle(removed)
    }

    private fun processOldBundle(removed: XdProjectCustomField) {
        val bundle = removed.oldBundle
        // Null or already removed bundles are skipped, so removeIfUnused never runs on a deleted
        // entity.
        if (bundle != null && !bundle.isRemoved) {
            bundle.removeIfUnused()
        }
    }
}
