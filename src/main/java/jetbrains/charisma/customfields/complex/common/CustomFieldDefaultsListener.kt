package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import kotlinx.dnq.listener.XdEntityListener

/**
 * Removes the bundle that the defaults of a field used when the defaults are removed and nothing else uses it.
 */
class CustomFieldDefaultsListener : XdEntityListener<XdCustomFieldDefaults> {

    override fun removedSync(removed: XdCustomFieldDefaults) {
        processOldBundle(removed)
    }

    private fun processOldBundle(removed: XdCustomFieldDefaults) {
        val bundle = removed.getOldBundle()
        if (bundle != null && !bundle.isRemoved) {
            bundle.removeIfUnused()
        }
    }
}
