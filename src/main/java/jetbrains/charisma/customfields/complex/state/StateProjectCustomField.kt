/*
 * Binds a state bundle to a project as a custom field. It is backed by an
 * XdBundleProjectCustomField entity and reports StateBundle and StateBundleElement as the bundle
 * and element types that the generic base class works with.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic
import kotlin.reflect.KClass

@RestPublic
open class StateProjectCustomField: BaseBundleProjectCustomField<StateBundle, StateBundleElement>() {
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()
    override val type: KClass<StateBundle> get() = StateBundle::class
    override val elementType: KClass<StateBundleElement> get() = StateBundleElement::class
}
