// Stand-in for the host's data of the issue page being shown (jetbrains.charisma.smartui.dto): the type of a
// project field, and the page's layout (the classic layout, not the one with vertical properties).
package jetbrains.charisma.smartui.dto

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.toXd

class IssueRequestDataHolder {
    fun getCustomFieldType(projectField: Entity): CustomFieldType<Entity, *> = projectField.toXd<XdProjectCustomField>().prototype.type

    fun getVerticalProperties(): Boolean = false

    fun isVerticalPropertiesIssuePriorityField(issue: Entity?, projectField: Entity?): Boolean =
        projectField?.toXd<XdProjectCustomField>()?.prototype?.name == "Priority"

    companion object {
        private val instance = IssueRequestDataHolder()
        @JvmStatic fun get() = instance
    }
}
