/*
 * A Spring component whose checkers list is injected with every AssertChecker bean in the context,
 * so callers can run each check on a prototype.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleToMultipleConvertersCheckers")
class SingleToMultipleConverterCheckers {
    interface AssertChecker {
        fun assertCanConvert(prototype: XdCustomFieldPrototype)
    }

    @Autowired
    lateinit var checkers: List<AssertChecker>
}
