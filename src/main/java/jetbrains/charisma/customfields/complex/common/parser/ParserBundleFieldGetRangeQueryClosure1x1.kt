package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdField
import kotlin.reflect.KProperty1

// Property reference to XdField.bundle: issues whose value is in the given bundle
internal val ParserBundleFieldGetRangeQueryClosure1x1: KProperty1<XdField, XdBundle<*>?> = XdField::bundle
