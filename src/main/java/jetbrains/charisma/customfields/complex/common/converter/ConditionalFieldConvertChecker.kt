/*
 * Rejects converting a custom field prototype to a multi-value or non-bundle type while any
 * field-based condition points at a project field of that prototype, and the localized error lists
 * each such condition's parent field.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.complex.common.ConverterCheckers
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.l10n.localizer

import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

import org.springframework.stereotype.Component

@Component
open class ConditionalFieldConvertChecker : ConverterCheckers.AssertChecker {
    override fun assertCanConvert(prototype: XdCustomFieldPrototype, toType: XdCustomFieldType<*>) {
        // conditions whose field belongs to the prototype being converted
        val conditions = XdFieldBasedCondition.query(XdFieldBasedCondition::field matches (XdBundleProjectCustomField::prototype eq prototype)).toList()
        // With no matching conditions, any target type passes.
        if (conditions.isNotEmpty()) {
            // Conversion goes ahead only when the target is both single-value and a bundle type.
            if (toType.isMultiValue() || !toType.isBundleType) {
                val fields = conditions.joinToString(separator = ", ") {
                    // Each entry is the parent field's project short name and prototype name
                    // joined by a colon, and entries are separated by ", ".
                    it.parent.project.shortName + ":" + it.parent.prototype.name
                }
                throw LogicException(localizer.localizedMsg("ConditionalFieldConvertChecker.cant_convert", fields))
            }
        }
    }
}
