/*
 * Looks up the "userActionJobContainer" bean anew on each read of this top-level property.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.job.UserActionJobContainer
import jetbrains.springframework.configuration.runtime.ServiceLocator

val userActionJobContainer: UserActionJobContainer
    get() = ServiceLocator.getBean("userActionJobContainer") as UserActionJobContainer
