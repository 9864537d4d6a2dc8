/*
 * Persistent base entity for custom field prototypes, with id, name, type name, optional localized
 * name and ordinal stored as entity properties. Its presentation, type and per-issue values are
 * computed by casting mpsType to AbstractCustomFieldPrototypeImpl and passing it the raw entity.
 * The companion looks prototypes up by id, and subclasses supply the access check.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.charisma.persistence.customfields.AbstractCustomFieldPrototypeImpl
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdRequiredIntProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

abstract class XdAbstractCustomFieldPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdLegacyEntityType<AbstractCustomFieldPrototypeImpl, XdAbstractCustomFieldPrototype>() {
        /**
         * Returns the first prototype whose id matches, or null when none does.
         */
        fun findPrototypeById(id: String?): XdAbstractCustomFieldPrototype? {
            return query(XdAbstractCustomFieldPrototype::id eq id).firstOrNull()
        }
    }

    val presentation: String
        get() = (this.mpsType as AbstractCustomFieldPrototypeImpl).getNamePresentation(this.entity)

    var id by xdRequiredStringProp()

    var typeName by xdRequiredStringProp()

    var name by xdRequiredStringProp()

    var localizedName by xdStringProp()

    var ordinal by xdRequiredIntProp()

    /**
     * The default user is evaluated at each call, so callers that omit it are checked as the
     * currently logged-in user.
     */
    abstract fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean

    /**
     * The 'as' cast throws if the legacy type is not an XdCustomFieldType.
     */
    val type: XdCustomFieldType<*>
        get() = (this.mpsType as AbstractCustomFieldPrototypeImpl).getType(entity) as XdCustomFieldType<*>

    /**
     * Raw values that toXdEntity maps to null are dropped, so the result can be shorter than the
     * legacy value list.
     */
    fun getValues(issue: XdIssue): Iterable<Any> = (this.mpsType as AbstractCustomFieldPrototypeImpl).getValues(
        issue.entity,
        entity
    ).mapNotNull { it.toXdEntity() }

    // A field can be localized only when it has a non-empty localized name
    fun canBeLocalized(): Boolean = !localizedName.isNullOrEmpty()
}
