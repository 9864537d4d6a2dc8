/*
 * Spring component that builds a property delegate mapping a project field's public flag onto the
 * inverse of its stored private flag.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.gap.resource.metadata.PropertyDelegate
import org.springframework.stereotype.Component
import kotlin.reflect.KProperty

/** Serves [ProjectCustomField.isPublic]: a field is public unless it is private (read needs PRIVATE_READ_ISSUE). */
@Component("projectCustomFieldVisibilityDelegate")
class ProjectCustomFieldVisibilityDelegate {
    fun getVisibilityDelegate(pcf: ProjectCustomField): PropertyDelegate<ProjectCustomField, Boolean> =
            object : PropertyDelegate<ProjectCustomField, Boolean>() {
                // Read from the entity each time the property is read.
                override fun getValue(thisRef: ProjectCustomField, property: KProperty<*>): Boolean = !thisRef.xdEntity.isPrivate

                override fun setValue(thisRef: ProjectCustomField, property: KProperty<*>, value: Boolean) {
                    // Setting public to true stores private as false, and the reverse.
                    thisRef.xdEntity.isPrivate = !value
                }
            }
}
