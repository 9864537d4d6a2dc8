/*
 * Exposes the custom field's prototype as a singleton mutable property object by delegation.
 */
package jetbrains.charisma.customfields.persistence

import kotlin.reflect.KMutableProperty1

internal object XdProjectCustomFieldCanUseSameValueClosure :
        KMutableProperty1<XdProjectCustomField, XdCustomFieldPrototype> by XdProjectCustomField::prototype
