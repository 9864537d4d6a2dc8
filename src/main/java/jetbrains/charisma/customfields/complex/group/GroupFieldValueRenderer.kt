/*
 * Turns a value of a group custom field into display text, which is the group's name; the text
 * used for null values is passed in as nullValue.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity

class GroupFieldValueRenderer(override val nullValue: String) : AbstractFieldValueRenderer() {
    override fun renderSingleValue(
            value: Any,
            detalizationLevel: DetalizationLevel
    ): String {
        // Any value that does not convert to an XdUserGroup falls through to the exception below,
        // including a different entity type.
        val baseValue = value.toXdEntity()
        if (baseValue is XdUserGroup) {
            return baseValue.name
        }
        throw IllegalArgumentException("Value of type " + value.javaClass + " is not supported")
    }
}
