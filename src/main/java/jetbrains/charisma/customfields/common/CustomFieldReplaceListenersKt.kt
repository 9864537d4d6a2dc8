/*
 * Fetches the prototype replace-listener bean by name on every call, casting it to
 * CustomFieldReplaceListeners.
 */
@file:JvmName("CustomFieldReplaceListenersKt")

package jetbrains.charisma.customfields.common

import jetbrains.springframework.configuration.runtime.ServiceLocator

fun getCustomFieldPrototypeReplaceListeners(): CustomFieldReplaceListeners {
  return ServiceLocator.getBean("customFieldPrototypeReplaceListeners") as CustomFieldReplaceListeners
}
