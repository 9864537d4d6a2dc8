/*
 * Project-level custom field bound to a build bundle. The type and elementType properties tell the
 * generic base which bundle and element classes to use, and both are hidden from JSON.
 */
package jetbrains.charisma.customfields.complex.build

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.complex.common.BaseBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic
import kotlin.reflect.KClass

@RestPublic
open class BuildProjectCustomField : BaseBundleProjectCustomField<BuildBundle, BuildBundleElement>() {
  /**
   * Backed by the generic bundle project field entity rather than a build-specific one.
   */
  override val xdEntity: XdBundleProjectCustomField by entityDelegate()

  @get:JsonIgnore
  override val type: KClass<BuildBundle>
    get() = BuildBundle::class

  @get:JsonIgnore
  override val elementType: KClass<BuildBundleElement>
    get() = BuildBundleElement::class
}
