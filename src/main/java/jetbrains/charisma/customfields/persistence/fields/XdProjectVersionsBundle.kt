/*
 * Bundle of version values that adds release-date sorting to the inherited sort options and
 * creates versions bound to itself. It copies itself by copying every child into a newly created
 * bundle.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.addAll

@ApiClass
class XdProjectVersionsBundle(entity: Entity) : XdFieldBundle<XdProjectVersion>(entity) {
  companion object : XdNaturalEntityType<XdProjectVersionsBundle>("ProjectVersionsBundle", LegacyStoreContainer)

  override val supportedSortProperties: Collection<XdBundleSortingProperty>
    get() = super.supportedSortProperties + XdBundleSortingProperty.RELEASE_DATE

  override val sortedElements: XdQuery<XdProjectVersion>
    get() = sortedChildren.asQuery(XdProjectVersion)

  override fun createElement(name: String) = XdProjectVersion.new {
    this.name = name
    this.bundle = this@XdProjectVersionsBundle
  }

  @Suppress("UNCHECKED_CAST")
  override fun createCopy(name: String): XdBundle<XdProjectVersion> {
    return XdProjectVersionsBundle.new {
      this.name = name
      // Copies are first collected into a list from the original children, then added to the new
      // bundle's children in one addAll call.
      val copies = this@XdProjectVersionsBundle.children.asIterable().map {
        it.createCopy(this)
      }
      children.addAll(copies)
    }
  }

}
