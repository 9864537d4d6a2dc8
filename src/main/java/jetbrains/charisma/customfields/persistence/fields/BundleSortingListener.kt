/*
 * Re-sorts a field bundle whenever its bundle sorting entity is added or updated.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import org.springframework.stereotype.Component

@Component
open class BundleSortingListener : GlobalXdListener<XdBundleSorting>() {
    override fun addedSync(added: XdBundleSorting) {
        sort(added.bundle)
    }

    /**
     * Only the current state's bundle is sorted; the old state is ignored.
     */
    override fun updatedSync(old: XdBundleSorting, current: XdBundleSorting) {
        sort(current.bundle)
    }
}
