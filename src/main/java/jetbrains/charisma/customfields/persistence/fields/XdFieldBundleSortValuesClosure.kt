package jetbrains.charisma.customfields.persistence.fields

import kotlin.reflect.KMutableProperty1

// Property reference to a value's ordinal, used when sorting bundle values.
internal val XdFieldBundleSortValuesClosure: KMutableProperty1<XdField, Int> = XdField::ordinal
