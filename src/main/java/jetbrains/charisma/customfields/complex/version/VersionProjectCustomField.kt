/*
 * Project custom field whose values come from a version bundle. It binds the generic bundle field
 * to VersionBundle and VersionBundleElement and reads its state from an XdBundleProjectCustomField
 * entity.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic
import kotlin.reflect.KClass

@RestPublic
open class VersionProjectCustomField :
        BaseBundleProjectCustomField<VersionBundle, VersionBundleElement>() {
    override val xdEntity: XdBundleProjectCustomField by entityDelegate()

    override val type: KClass<VersionBundle> get() = VersionBundle::class

    override val elementType: KClass<VersionBundleElement> get() =
            VersionBundleElement::class
}
