/*
 * Represents a single build in a build bundle, adding an optional assemble date and a computed
 * link to the common bundle element.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.plugin.buildSupport
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.helpers.bidir_from_many

@RestPublic
open class BuildBundleElement : BundleElement() {
  override val xdEntity: XdBuild by entityDelegate()

  /**
   * Inverse side of BuildBundle.values, so the owning bundle is derived from that relation.
   */
  override val bundle: BuildBundle? by bidir_from_many(BuildBundle::values)

  var assembleDate: Long? by long_nullable()

  /**
   * Read-only and internal to REST; buildSupport computes the link from the persistent build on
   * each read.
   */
  @RestInternal
  val buildLink: String? by readOnlyDelegate { buildSupport.getBuildLink(xdEntity) }

  /**
   * Copies the common element fields first, then the assemble date from the incoming entity;
   * buildLink is not copied because it is computed.
   */
  override fun updateFrom(that: Entity) {
    super.updateFrom(that)
    apply(that, BuildBundleElement::assembleDate)
  }
}
