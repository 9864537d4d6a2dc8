/*
 * Changes a user field from the multi-value type to the single-value type. It trims every stored
 * default list to at most one user: first the prototype's own defaults, then the default users of
 * each project instance of the field.
 */
package jetbrains.charisma.customfields.complex.user

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.converter.MultiToSingleTypeConverter
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull

import org.springframework.stereotype.Component

@Component("multipleToSingleUserTypeConverter")
class UserMultiToSingleTypeConverter : MultiToSingleTypeConverter() {
    /**
     * Runs once Spring has built the bean. It names the conversion and ties it to the multi-user
     * source type and the single-user target type.
     */
    @PostConstruct
    fun init() {
        name = "MultiToSingleUserFieldTypeConverter"
        localizedNameGetter = Localization.userMultiToSingle
        from = multiUserFieldType
        to = singleUserFieldType
    }

    override fun convertDefaultValues(prototype: XdCustomFieldPrototype) {
        val defaults = prototype.defaults as XdUserCustomFieldDefaults
        val values = defaults.defaultValues

        removeExtraValues(values)

        for (it in prototype.instances.asSequence()) {
            it as XdUserProjectCustomField
            removeExtraValues(it.defaultUsers)
        }
    }

    /**
     * Reads the first user before clearing, because clearing first would lose it. For example,
     * defaults A, B, C become just A, and an empty list stays empty.
     */
    private fun removeExtraValues(values: XdMutableQuery<XdUser>) {
        val value = values.firstOrNull()
        values.clear()
        if (value != null) {
            values.add(value)
        }
    }
}
