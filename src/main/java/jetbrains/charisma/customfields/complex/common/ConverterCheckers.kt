/*
 * Gathers every AssertChecker bean into one injected list under the bean name convertersCheckers,
 * so callers can run each check before converting a custom field prototype to another field type.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("convertersCheckers")
class ConverterCheckers {
    @Autowired
    lateinit var checkers: List<AssertChecker>

    interface AssertChecker {
        fun assertCanConvert(prototype: XdCustomFieldPrototype, toType: XdCustomFieldType<*>)
    }
}
