/*
 * Collects every MergeFieldHandler bean, defaulting to an empty list when none exist. It exposes
 * the holder through a bean-name lookup for code outside injection.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

val mergeFieldHandlers: MergeFieldHandlers
  get() = ServiceLocator.getBean("mergeFieldHandlers") as MergeFieldHandlers

@Component
class MergeFieldHandlers {
    @Autowired(required = false)
    var handlers: List<MergeFieldHandler> = emptyList()
}
