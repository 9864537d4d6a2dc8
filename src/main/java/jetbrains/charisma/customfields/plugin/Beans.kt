/*
 * Top-level getters look up Spring beans by name through ServiceLocator on every read and cast
 * them. A missing bean, or one of another type, fails at that read, not at load.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverters
import jetbrains.charisma.customfields.security.XdCustomFieldSecurity
import jetbrains.springframework.configuration.runtime.ServiceLocator

val customFieldConverters: CustomFieldConverters
    get() = ServiceLocator.getBean("customFieldConverters") as CustomFieldConverters

/**
 * The bean name is customTypesManager, not the property's name.
 */
val customFieldTypesManager: CustomFieldTypeManager
    get() = ServiceLocator.getBean("customTypesManager") as CustomFieldTypeManager

val categorizedFieldService: CategorizedFieldService
    get() = ServiceLocator.getBean("categorizedFieldService") as CategorizedFieldService

val buildSupport: BuildDecorator
    get() = ServiceLocator.getBean("buildSupport") as BuildDecorator

val customFieldsSecurity: XdCustomFieldSecurity
    get() = ServiceLocator.getBean("customFieldsSecurity") as XdCustomFieldSecurity
