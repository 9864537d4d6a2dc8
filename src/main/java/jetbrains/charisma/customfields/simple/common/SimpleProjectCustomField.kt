/*
 * REST view of a simple project custom field. Its xdEntity is resolved through entityDelegate and
 * narrowed to XdSimpleProjectCustomField.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
open class SimpleProjectCustomField() : ProjectCustomField() {
    override val xdEntity: XdSimpleProjectCustomField by entityDelegate<SimpleProjectCustomField, XdSimpleProjectCustomField>()
}
