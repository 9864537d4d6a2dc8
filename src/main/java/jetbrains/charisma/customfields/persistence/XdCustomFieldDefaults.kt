/*
 * Persistent default settings of a custom field prototype, covering null handling, empty-value
 * text, read and write permission names, and the groups that can see and update the field. new
 * runs doInit before the caller's init block. clone creates a new defaults object, attaches it to
 * the given prototype and copies these values into it. applyDefaults writes the stored settings
 * onto a project custom field.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

open class XdCustomFieldDefaults(entity: Entity) : XdEntity(entity) {

  companion object : XdNaturalEntityType<XdCustomFieldDefaults>("CustomFieldDefaults", LegacyStoreContainer) {

    /**
     * doInit runs first, so any value the caller sets in init replaces the starting value.
     */
    override fun new(init: XdCustomFieldDefaults.() -> Unit): XdCustomFieldDefaults = super.new {
      doInit(this)
      init()
    }

    fun doInit(defaults: XdCustomFieldDefaults) {
      defaults.canHaveNullValue = true
      // Setting this to false goes through the isPrivate setter, which fills both required
      // permission names with READ_ISSUE and UPDATE_ISSUE.
      defaults.isPrivate = false
    }
  }

  open fun clone(field: XdCustomFieldPrototype): XdCustomFieldDefaults {
    return XdCustomFieldDefaults.new().also {
      // The new object becomes the prototype's defaults through the parent link before any values
      // are copied into it.
      field.defaults = it
      copyTo(it)
    }
  }

  /**
   * Only the six stored settings are copied; the target keeps its own prototype.
   */
  open fun copyTo(defaults: XdCustomFieldDefaults) {
    defaults.canHaveNullValue = canHaveNullValue
    defaults.nullValueText = nullValueText
    defaults.readPermissionName = readPermissionName
    defaults.writePermissionName = writePermissionName
    defaults.visibleTo = visibleTo
    defaults.updatableBy = updatableBy
  }

  var nullValueText by xdStringProp()
  var canHaveNullValue by xdBooleanProp()

  var prototype by xdParent<XdCustomFieldDefaults, XdCustomFieldPrototype>(XdCustomFieldPrototype::defaults)

  var readPermissionName by xdRequiredStringProp()
  var writePermissionName by xdRequiredStringProp()
  var visibleTo by xdLink0_1(XdUserGroup)
  var updatableBy by xdLink0_1(XdUserGroup)

  /**
   * Computed from the two permission names and not stored. It is true if either name is private,
   * so private read with plain update reads as private. The setter overwrites both names together.
   */
  var isPrivate: Boolean
    get() = Permission.PRIVATE_READ_ISSUE.name == readPermissionName
        || Permission.PRIVATE_UPDATE_ISSUE.name == writePermissionName
    set(value) {
      if (value) {
        readPermissionName = Permission.PRIVATE_READ_ISSUE.name
        writePermissionName = Permission.PRIVATE_UPDATE_ISSUE.name
      } else {
        readPermissionName = Permission.READ_ISSUE.name
        writePermissionName = Permission.UPDATE_ISSUE.name
      }
    }

  open fun applyDefaults(field: XdProjectCustomField) {
    field.canBeEmpty = canHaveNullValue
    // A null or empty text leaves the field's current nullValueText as it is, while every other
    // setting is always overwritten.
    if (!nullValueText.isNullOrEmpty()) {
      field.nullValueText = nullValueText
    }
    field.readPermissionName = readPermissionName
    field.writePermissionName = writePermissionName
    field.visibleTo = visibleTo
    field.updatableBy = updatableBy
  }

  /**
   * The base class has no old bundle and returns null.
   */
  open fun getOldBundle(): XdBundle<*>? = null
}
