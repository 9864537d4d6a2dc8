/*
 * When one project custom field replaces another, moves the field-based conditions that pointed at
 * the old field onto the new one, or deletes them. Conditions survive only when the new field is a
 * bundle field whose type is single-value.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.common.CustomFieldReplaceHandler
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.persistence.XdProjectCustomField

import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class ConditionReplaceHandler : CustomFieldReplaceHandler {
    override fun processReplace(old: XdProjectCustomField, current: XdProjectCustomField) {
        // Loads every condition bound to the old field before any is changed.
        val conditions = XdFieldBasedCondition.query(XdFieldBasedCondition::field eq old).asIterable()
        if (current is XdBundleProjectCustomField && !current.prototype.type.isMultiValue()) {
            conditions.forEach { condition ->
                condition.field = current
                if (old.bundle != current.bundle) {
                    // Values are matched by element name in the new bundle and unmatched names are
                    // dropped, e.g. old values A and B with only A present leave just A.
                    val values = condition.values.asIterable().mapNotNull {
                        current.bundle.findElement(it.name)
                    }
                    condition.values.clear()
                    condition.values.addAll(values)
                }
            }
        } else {
            // Any other replacement removes every condition found above.
            conditions.forEach { it.delete() }
        }
    }
}
