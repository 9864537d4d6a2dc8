/*
 * Binds the generic bundle project custom field to owned bundles and their elements, backing it
 * with a persistent bundle field entity.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

import kotlin.reflect.KClass

@RestPublic
open class OwnedProjectCustomField: BaseBundleProjectCustomField<OwnedBundle, OwnedBundleElement>() {
    /**
     * Delegated property obtained from entityDelegate; the class types below let the base class
     * work with concrete owned types.
     */
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()
    override val type: KClass<OwnedBundle>
        get() = OwnedBundle::class
    override val elementType: KClass<OwnedBundleElement>
        get() = OwnedBundleElement::class
}
