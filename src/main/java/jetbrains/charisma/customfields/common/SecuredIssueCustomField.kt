/*
 * Wraps an issue's custom field value behind the project field's access checks and exposes it for
 * REST serialization. Reading the value looks up a field type from the prototype entity's stored
 * typeName, and writing goes through the prototype's persistent entity. These paths, as well as
 * id, name and both access checks, dereference issue and projectCustomField with !!, so both must
 * be set before any of these members is used, even though the constructor defaults them to null.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.plugin.customFieldTypesManager
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistence.customfields.ProjectCustomFieldImpl
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security

open class SecuredIssueCustomField(
        issue: Issue? = null,
        open val projectCustomField: ProjectCustomField? = null
) : IssueCustomField(issue) {

  /**
   * Hidden from JSON on both accessors; each read resolves the field type again from the
   * prototype's typeName instead of caching it.
   */
  @get:JsonIgnore
  @set:JsonIgnore
  open var rawValue: Any?
    get() = customFieldTypesManager.getType(PrimitiveAssociationSemantics.get(prototype.entity, "typeName", String::class.java) as String)
            .getValue(issue!!.entity, prototype.entity)
    set(value) {
      prototype.xdEntity.setValue(issue!!.xdEntity, value)
    }

  @get:JsonIgnore
  val prototype: CustomField
    get() = projectCustomField!!.field!!

  /**
   * Read access is checked for the logged-in user, falling back to the guest user when nobody is
   * logged in.
   */
  override fun canAccess(): Boolean =
      ProjectCustomFieldImpl.isReadAccessible(projectCustomField!!.entity, issue!!.entity, loggedInUserOrNull ?: security.guest)

  override val id: String
    get() = projectCustomField!!.id

  /**
   * Checks the UPDATE operation on the project field in the context of this issue through
   * isAccessibleInIssueIgnoreCondition.
   */
  override fun canUpdate(): Boolean =
          projectCustomField!!.xdEntity.isAccessibleInIssueIgnoreCondition(Operation.UPDATE, issue!!.xdEntity)

  /**
   * Recomputed from canUpdate on every read; being open, subclasses may override it separately
   * from canUpdate.
   */
  open val isUpdatable: Boolean
    get() = canUpdate()

  override val name: String
    get() = projectCustomField!!.xdEntity.prototype.name
}
