/*
 * Turns a user field value into display text: at FULL detail the full name, or the login when the
 * name is empty; at any other level the login. Values that do not resolve to a user give the null
 * text.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity

class UserFieldValueRenderer(override val nullValue: String) : AbstractFieldValueRenderer() {



    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {

        val user = value.toXdEntity()
        if (user !is XdUser) return nullValue

        return when (detalizationLevel) {
            DetalizationLevel.FULL ->  if (user.fullName.isEmpty()) user.login else user.fullName
            else -> user.login
        }
    }
}
