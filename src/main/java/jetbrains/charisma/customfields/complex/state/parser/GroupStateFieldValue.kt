/*
 * Represents a filter value that stands for a whole group of states, either the unresolved or the
 * resolved ones, rather than one XdState. It passes null as its entity, so the isUnresolved flag
 * is the only thing that tells the state parsers which group is meant.
 */
package jetbrains.charisma.customfields.complex.state.parser

import java.util.Locale

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.state.SingleStateFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.youtrack.api.parser.IField

class GroupStateFieldValue(val isUnresolved: Boolean,
                           name: String,
                           description: String,
                           shouldSuggest: Boolean = true) : NullableFieldValue<XdState>(null, name, description, 0, shouldSuggest) {

    private val stateFieldType: SingleStateFieldType = singleStateFieldType

    /**
     * Resolves the alone field through the shared singleStateFieldType on each call.
     */
    override fun getAloneField(): IField? {
        return stateFieldType.aloneCustomField
    }

    override fun isUnintersectable(): Boolean {
        return true
    }

    companion object {
        /**
         * Localized labels for the two groups, delegated to Localization for the given locale.
         */
        fun getResolvedInLocale(locale: Locale): String = Localization.resolved(locale)
        fun getUnresolvedInLocale(locale: Locale): String = Localization.unresolved(locale)

    }
}
