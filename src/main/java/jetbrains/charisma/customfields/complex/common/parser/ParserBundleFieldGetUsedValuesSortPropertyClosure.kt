package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdField
import kotlin.reflect.KProperty1

// Property reference to XdField.ordinal: the used values of one project's bundle in the bundle's order
internal val ParserBundleFieldGetUsedValuesSortPropertyClosure: KProperty1<XdField, Comparable<*>?> = XdField::ordinal
