/*
 * Bundle of owned values: its sorted elements are its sorted children viewed as owned values, and
 * new elements are created already bound to this bundle. A copy is a new bundle under the given
 * name.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.XdQuery

@ApiClass
class XdOwnedFieldBundle(entity: Entity) : XdFieldBundle<XdOwnedField>(entity) {
  companion object : XdNaturalEntityType<XdOwnedFieldBundle>("OwnedFieldBundle", LegacyStoreContainer)

  override val sortedElements: XdQuery<XdOwnedField>
    get() = sortedChildren.asQuery(XdOwnedField)

  override fun createElement(name: String) = XdOwnedField.new {
    this.name = name
    this.bundle = this@XdOwnedFieldBundle
  }

  @Suppress("UNCHECKED_CAST")
  override fun createCopy(name: String): XdBundle<XdOwnedField> {
    return XdOwnedFieldBundle.new {
      this.name = name
      // Inside the new bundle's initializer, each existing child is handed the new bundle through
      // its own createCopy.
      this@XdOwnedFieldBundle.children.asIterable().forEach {
        it.createCopy(this)
      }
    }
  }

}
