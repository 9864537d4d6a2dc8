/*
 * Spring service collecting the replace handlers; required = false leaves a list empty when no
 * such beans exist.
 */
package jetbrains.charisma.customfields.common

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("customFieldReplaceHandlers")
class CustomFieldCloneHandlers {
  @Autowired(required = false)
  var handlers: List<CustomFieldReplaceHandler> = emptyList()

  @Autowired(required = false)
  var multiProjectHandlers: List<CustomFieldMultiProjectReplaceHandler> = emptyList()

}
