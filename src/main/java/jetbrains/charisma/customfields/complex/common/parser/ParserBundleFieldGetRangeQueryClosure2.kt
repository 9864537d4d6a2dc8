package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.fields.XdField
import kotlin.reflect.KProperty1

// Property reference to XdField.ordinal: issues whose value is in the range of ordinals (any bundle)
internal val ParserBundleFieldGetRangeQueryClosure2: KProperty1<XdField, Int> = XdField::ordinal
