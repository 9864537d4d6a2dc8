// Stand-in for the host's command service (jetbrains.youtrack.api.commands), the bean "commandService": decodes
// the issue ids of a request ("ABC-12" or entity ids) into issues.
package jetbrains.youtrack.api.commands

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.query.asSequence

interface CommandService {
    fun decodeIssues(issueIds: String?): Iterable<Entity>
}

@org.springframework.stereotype.Component("commandService")
class CommandServiceImpl : CommandService {
    /** [issueIds]: ids separated by commas or spaces; unknown ids are skipped. */
    override fun decodeIssues(issueIds: String?): Iterable<Entity> {
        val ids = issueIds.orEmpty().split(',', ' ').filter { it.isNotBlank() }.toSet()
        return jetbrains.youtrack.core.persistent.issue.XdIssue.all().asSequence()
            .filter { it.xdId in ids || it.key in ids }.map { it.entity }.toList()
    }
}
