package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList

/**
 * Deletes the bundle, with its values, when no project field, no field defaults and no issue use it (the issues of a
 * field that is converted or moved still hold its values until they are read for the new field).
 */
fun XdBundle<*>.removeIfUnused() {
    if (!projectFieldUsages.isEmpty || !fieldDefaultUsages.isEmpty) return
    val values = (this as? XdFieldBundle<*>)?.children?.toList().orEmpty()
    val links = if (values.isEmpty()) emptyList() else XdAbstractCustomFieldPrototype.all().toList().map { it.id }
    if (values.any { value -> links.any { XdIssue.all().query(LinkEqual(it, value.entity)).isNotEmpty } }) return
    values.forEach { it.delete() }
    delete()
}

/**
 * Whether [user] may read (update) the bundle: administrators and project administrators may; other users may read
 * a bundle used by a project field they may read, and update a bundle whose every project they administer.
 */
fun XdBundle<*>.isAccessible(operation: Operation, user: XdUser = xdLoggedInUser): Boolean {
    if (operation == Operation.READ) {
        return user.hasPermission(Permission.ADMIN_READ_APP) || user.hasPermission(Permission.UPDATE_PROJECT)
                || projectFieldUsages.asIterable().any { it.isAccessible(Operation.READ, user) }
    }
    if (user.hasPermission(Permission.ADMIN_UPDATE_APP)) {
        return true
    }
    val usages = projectFieldUsages.asIterable().toList()
    return usages.isNotEmpty() && usages.all { user.hasPermissionInProject(Permission.UPDATE_PROJECT, it.project) }
}
