/*
 * Localizable custom-field value base: it stores an optional localized name that, when non-empty,
 * replaces the inherited name in presentation. That name is carried along when properties are
 * copied from another localizable value.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.complex.common.LocalizableFieldImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiJsIgnore
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import kotlinx.dnq.xdStringProp

@ApiClass
@ApiJsIgnore
@ApiDoc(value = "Base class for fields values, that can be localized.")
abstract class XdLocalizableField(entity: Entity) : XdField(entity) {

  var localizedName: String? by xdStringProp()

  companion object : XdLegacyEntityType<LocalizableFieldImpl, XdLocalizableField>()

  override fun getPresentation(): String {
    val displayName = localizedName
    return if (displayName.isNullOrEmpty()) this.name else displayName
  }

  /**
   * True only while no localized name is set: null or "" gives true, while "Open" gives false.
   */
  fun canBeLocalized() = localizedName.isNullOrEmpty()

  override fun copyProperties(from: XdField) {
    super.copyProperties(from)
    if (from is XdLocalizableField) {
      localizedName = from.localizedName
    }
  }

}
