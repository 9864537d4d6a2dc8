/*
 * Exposes the ordinal property as a reference that can be both read and written through
 * KMutableProperty1.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdField
import kotlin.reflect.KMutableProperty1

// Property reference to XdField.ordinal
internal object ParserBundleFieldDoSortClosure {
    val reference: KMutableProperty1<XdField, Int> = XdField::ordinal
}
