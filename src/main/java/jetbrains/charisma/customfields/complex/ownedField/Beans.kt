package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getSingleOwnedFieldType(): SingleOwnedFieldType = ServiceLocator.getBean("singleOwnedFieldType") as SingleOwnedFieldType

fun getMultiOwnedFieldType(): MultiOwnedFieldType = ServiceLocator.getBean("multiOwnedFieldType") as MultiOwnedFieldType
