/*
 * Spring-collected MergeUserBundleHandler beans; with none registered, required = false leaves the
 * empty list.
 */
package jetbrains.charisma.customfields.complex.user

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class MergeUserBundleHandlers {
    @Autowired(required = false)
    var handlers: List<MergeUserBundleHandler> = emptyList()
}
