/*
 * Custom-field value type that links each value to at most one user, its owner. Workflows can read
 * the owner and plugins can also set it. Copying properties from another owned value also copies
 * its owner.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1

@ApiClass
@ApiDoc(value = "Represents a value in a custom field that has a user associated with it, a so-called owner.")
class XdOwnedField(entity: Entity) : XdField(entity) {

  /**
   * The user who is associated with the value.
   *
   * **[ApiScope.PLUGIN] [ApiScope.WORKFLOW]:** Read it.
   * **[ApiScope.PLUGIN]:** Set it.
   */
  @ApiProperty(access = [
    ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN),
    ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW)
  ])
  /**
   * Zero-or-one link to a user; when that user is deleted, the link is cleared rather than the
   * value being removed.
   */
  @ApiDoc(value = "The user who is associated with the value.")
  var owner by xdLink0_1(XdUser, onTargetDelete = OnDeletePolicy.CLEAR)

  /**
   * Base properties are copied first; the owner is taken only when the source is also an owned
   * value.
   */
  override fun copyProperties(from: XdField) {
    super.copyProperties(from)
    if (from is XdOwnedField) {
      owner = from.owner
    }
  }

  companion object : XdNaturalEntityType<XdOwnedField>("OwnedField", LegacyStoreContainer)

}
