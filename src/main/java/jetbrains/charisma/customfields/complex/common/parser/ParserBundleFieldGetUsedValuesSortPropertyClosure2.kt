package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdField
import kotlin.reflect.KProperty1

// Property reference to XdField.name: the used values of several bundles by name
internal val ParserBundleFieldGetUsedValuesSortPropertyClosure2: KProperty1<XdField, Comparable<*>?> = XdField::name
