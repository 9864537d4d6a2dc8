/*
 * Describes a bundle of build elements for the REST layer, backed by the persistent builds bundle
 * entity.
 */
package jetbrains.charisma.customfields.complex.build

import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.persistence.fields.XdBuildsBundle
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import kotlinx.dnq.toXd
import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleSortOrder

@RestPublic
open class BuildBundle : BaseBundle<BuildBundleElement>() {
  /**
   * A two-way many-relation whose inverse is BuildBundleElement.bundle, stored under the
   * 'children' link, served through a resource factory for build elements and filtered with
   * noopSecurityFilter.
   */
  override var values: Collection<BuildBundleElement> by bidir_many(BuildBundleElement::class, BuildBundleElement::bundle)
      .by("children")
      .resource(BundleElementsResourceFactory(BuildBundleElement::class.java))
      .filter(noopSecurityFilter())

  /**
   * The underlying entity is converted to its typed persistent form on each access.
   */
  override val xdEntity: XdBuildsBundle
    get() = entity.toXd()

  /**
   * A new BuildElementsOrder is created on every read, tied to this bundle and its persistent
   * entity.
   */
  override val sortOrder: BundleSortOrder<BuildBundleElement> get() = BuildElementsOrder(this, xdEntity)
}
