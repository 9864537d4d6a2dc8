/*
 * Looks up the assignee field locator bean by name on every access.
 */
package jetbrains.charisma.customfields.ring

import jetbrains.springframework.configuration.runtime.ServiceLocator

val assigneeFieldLocator get() = ServiceLocator.getBean("assigneeFieldLocator") as AssigneeFieldLocatorImpl
