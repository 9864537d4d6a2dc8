/*
 * Keeps a record of a deleted custom field prototype by copying the live prototype's id, name and
 * type into a new entity, storing a negated ordinal and attaching the copy to each project that
 * held the original. Only READ is ever allowed, and only for users with ADMIN_READ_APP or
 * UPDATE_PROJECT.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.persistence.customfields.RemovedCustomFieldPrototypeImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.query.query
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.asIterable

class XdRemovedCustomFieldPrototype(entity: Entity) : XdAbstractCustomFieldPrototype(entity) {

    override fun isAccessible(operation: Operation, user: XdUser): Boolean {
        if (operation == Operation.READ) {
            return user.hasPermission(Permission.ADMIN_READ_APP) || user.hasPermission(Permission.UPDATE_PROJECT)
        }
        return false
    }

    companion object : XdLegacyEntityType<RemovedCustomFieldPrototypeImpl, XdRemovedCustomFieldPrototype>() {

        fun new(prototype: XdCustomFieldPrototype): XdRemovedCustomFieldPrototype {
            return new {
                id = prototype.id
                name = prototype.name
                typeName = prototype.typeName
                // A non-negative ordinal becomes negative and stays recoverable, e.g. 0 becomes -1
                // and 5 becomes -6.
                ordinal = -prototype.ordinal - 1
                // The lookup matches projects that list the original prototype, and the new record
                // is linked to each of them during creation.
                XdProject.query(XdProject::prototypes contains prototype).asIterable().forEach {
                    it.prototypes.add(this)
                }
            }
        }
    }
}
