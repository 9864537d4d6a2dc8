/*
 * Exposes the Spring beans for the single- and multi-value build field types as top-level
 * properties, looking each one up by bean name on every access and casting it to the expected
 * type.
 */
@file:JvmName("BeansKt")

package jetbrains.charisma.customfields.complex.build

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleBuildFieldType: SingleBuildFieldType
    get() = ServiceLocator.getBean("singleBuildFieldType") as SingleBuildFieldType

val multiBuildFieldType: MultiBuildFieldType
    get() = ServiceLocator.getBean("multiBuildFieldType") as MultiBuildFieldType
