// Stand-in for the host's command service (jetbrains.youtrack.api.commands), the bean "commandService": decodes
// the issue ids of a request ("ABC-12" or entity ids) into issues.
package jetbrains.youtrack.api.commands

import jetbrains.exodus.entitystore.Entity

interface CommandService {
    fun decodeIssues(issueIds: String?): Iterable<Entity>
}
