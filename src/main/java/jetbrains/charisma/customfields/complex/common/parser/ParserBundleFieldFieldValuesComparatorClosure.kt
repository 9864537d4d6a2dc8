/*
 * Orders field values for the parser.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.complex.common.XdFieldComparator
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.youtrack.api.parser.IFieldValue
import java.util.Comparator

/**
 * Comparator that orders two bundle values by their fields and otherwise falls back to the base
 * comparator.
 */
internal object ParserBundleFieldFieldValuesComparatorClosure : Comparator<IFieldValue<*>> {
    override fun compare(value1: IFieldValue<*>?, value2: IFieldValue<*>?): Int {
        if (value1 is BundleCustomFieldValue && value2 is BundleCustomFieldValue) {
            // Both fieldValues are cast to XdField, so bundle values here must carry fields of
            // that type.
            return XdFieldComparator.compare(value1.fieldValue as XdField, value2.fieldValue as XdField)
        }
        // Mixed, null or non-bundle pairs are ordered by the generic custom field comparator.
        return baseCustomFieldValueComparator.compare(value1, value2)
    }
}
