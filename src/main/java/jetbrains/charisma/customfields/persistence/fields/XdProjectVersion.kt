/*
 * Version value for a custom field that holds an optional release date and a released flag
 * alongside the inherited field data. Both are carried over when properties are copied from
 * another version.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMpsType
import jetbrains.youtrack.core.annotations.ApiMpsTypes
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdNullableLongProp

@ApiClass
@ApiDoc(value = "Represents a value in a custom field that stores a version type.")
class XdProjectVersion(entity: Entity) : XdField(entity) {

  /**
   * The release date that is associated with the version.
   *
   * **[ApiScope.PLUGIN] [ApiScope.WORKFLOW]:** Read it.
   * **[ApiScope.PLUGIN]:** Set it.
   */
  @ApiProperty(access = [
    ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
    ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)
  ])
  /**
   * Nullable long with no default, so a version can exist without a release date; it is marked as
   * an instant type.
   */
  @ApiDoc(value = "The release date that is associated with the version.")
  @ApiMpsType(ApiMpsTypes.INSTANT)
  var releaseDate by xdNullableLongProp()

  /**
   * Plain flag stored separately from releaseDate, so released and the date are set independently.
   */
  var released by xdBooleanProp()

  /**
   * Only a version source adds the date and flag; other sources leave them untouched after the
   * base copy.
   */
  override fun copyProperties(from: XdField) {
    super.copyProperties(from)
    if (from is XdProjectVersion) {
      releaseDate = from.releaseDate
      released = from.released
    }
  }

  companion object : XdNaturalEntityType<XdProjectVersion>("ProjectVersion", LegacyStoreContainer)

}
