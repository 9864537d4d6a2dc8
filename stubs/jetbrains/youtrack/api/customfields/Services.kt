// Stand-in for the host's custom-field API (jetbrains.youtrack.api.customfields): services the module implements
// for the host.
package jetbrains.youtrack.api.customfields

import jetbrains.exodus.entitystore.Entity

interface IssueAssigneeService {
    /** The first alias of the assignee field (prototype), for building queries. */
    fun getFirstAlias(prototype: Entity?): StringBuilder
}

interface NameValidationService {
    /** Throws when the name of the field (prototype) may not be used. */
    fun checkName(prototypeEntity: Entity)
}
