// Stand-in for the host's plug-in interfaces (jetbrains.charisma.plugins): whether an issue is resolved, and
// users to suggest for issues.
package jetbrains.charisma.plugins

import jetbrains.exodus.entitystore.Entity

interface IssueResolutionStatusProvider {
    fun isResolved(issue: Entity): Boolean
}

interface RelevantUserService {
    /** Users whose name starts with [prefix], most relevant to [containers] (issues, projects) first. */
    fun suggestUsers(prefix: String?, containers: Iterable<Entity>): Iterable<Entity>
}
