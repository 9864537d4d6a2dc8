/*
 * Property delegate for a simple issue field's value. The getter returns the owner's rawValue. The
 * setter first rejects numbers above the MAX limit for the type's value class. It then converts
 * numbers for comparable types, checks emptiness and canSetValue, and only then stores the value.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.persistence.SimpleComparableCustomFieldType
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.pojo.FieldException
import kotlin.reflect.KProperty

class SimpleIssueCustomFieldValueClosure2x1(val provider: SimpleIssueCustomFieldValueClosure2) : PropertyDelegate<SimpleIssueCustomField, Any?>() {
    override fun getValue(thisRef: SimpleIssueCustomField, property: KProperty<*>): Any? = provider.owner.rawValue

    override fun setValue(thisRef: SimpleIssueCustomField, property: KProperty<*>, value: Any?) {
        val prototype = provider.owner.prototype
        val type = prototype.fieldType.type!!
        var v: Any? = value
        if (value is Number && MAX.contains(type.valueClass) && value.toDouble() > MAX[type.valueClass]!!) {
            throw FieldException("value", SimpleIssueCustomField::class.java, null, Localization.valueTooBig(type.name))
        } else if (type is SimpleComparableCustomFieldType<*> && value is Number) {
            v = type.convertNumericValue(value)
        }
        provider.owner.checkNotEmptyValue(thisRef, v)
        // This requires the provider to have an issue, because the !! throws when it is null.
        if (!type.canSetValue(provider.issue!!.xdEntity, prototype.xdEntity, v)) {
            throw FieldException("value", SimpleIssueCustomField::class.java, null, Localization.incompatibleValue(type.name))
        }
        // This is reached only after every check passes, so a thrown FieldException leaves
        // rawValue unchanged.
        provider.owner.rawValue = v
    }
}
