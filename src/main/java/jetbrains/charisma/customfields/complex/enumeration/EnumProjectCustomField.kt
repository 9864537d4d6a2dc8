/*
 * Project-level custom field bound to enum bundles. It is backed by an XdBundleProjectCustomField
 * entity and reports EnumBundle and EnumBundleElement as its bundle and element classes.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic

import kotlin.reflect.KClass

@RestPublic
open class EnumProjectCustomField : BaseBundleProjectCustomField<EnumBundle, EnumBundleElement>() {
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()
    override val elementType: KClass<EnumBundleElement> get() = EnumBundleElement::class
    override val type: KClass<EnumBundle> get() = EnumBundle::class
}
