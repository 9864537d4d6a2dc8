/*
 * Spring bean collecting every MergeFieldBundleHandler bean; with none registered the list stays
 * empty.
 */
package jetbrains.charisma.customfields.complex.common

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class MergeFieldBundleHandlers {
    @Autowired(required = false)
    var handlers: List<MergeFieldBundleHandler> = emptyList()
}
