/*
 * Fetches the bean named categoryTreeKey from the service locator and casts it to CategoryTreeKey.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.springframework.configuration.runtime.ServiceLocator

internal fun getCategoryTreeKey(): CategoryTreeKey {
    return ServiceLocator.getBean("categoryTreeKey") as CategoryTreeKey
}
