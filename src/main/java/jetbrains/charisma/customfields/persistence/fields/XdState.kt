/*
 * State value for a custom field: a localizable value with an isResolved flag, which workflows can
 * read and plugins can also set. The flag is copied along with the localized name when properties
 * are copied from another state.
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
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp

@ApiClass
@ApiDoc(value = "Represents a value in a custom field that stores a state type.")
class XdState(entity: Entity) : XdLocalizableField(entity) {

  /**
   * If issues in this state are considered to be resolved, ths property is `true`.
   *
   * **[ApiScope.PLUGIN] [ApiScope.WORKFLOW]:** Read it.
   * **[ApiScope.PLUGIN]:** Set it.
   */
  @ApiProperty(access = [
    ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
    ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)
  ])
  @ApiDoc(value = "If issues in this state are considered to be resolved, ths property is `true`.")
  var isResolved by xdBooleanProp()

  /**
   * The super call runs the localizable copy, which brings over localizedName; isResolved is added
   * only if the source is also a state.
   */
  override fun copyProperties(from: XdField) {
    super.copyProperties(from)
    if (from is XdState) {
      isResolved = from.isResolved
    }
  }

  companion object : XdNaturalEntityType<XdState>("State", LegacyStoreContainer)

}
