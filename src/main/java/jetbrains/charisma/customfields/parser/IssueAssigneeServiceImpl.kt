/*
 * A Spring service that returns the first alias of a custom field prototype, or its presentation
 * if it has no alias, followed by a space; a null prototype gives an empty builder.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.customfields.IssueAssigneeService
import kotlinx.dnq.toXd
import org.springframework.stereotype.Service

@Service("issueAssigneeService")
class IssueAssigneeServiceImpl : IssueAssigneeService {
    override fun getFirstAlias(prototype: Entity?): StringBuilder {
        if (prototype == null) return StringBuilder()
        val protoXd = prototype.toXd<XdCustomFieldPrototype>()
        // For example, the alias "for" yields "for ".
        return protoXd.getAliases(1).firstOrNull()?.let { StringBuilder(it.alias).append(" ") }
                ?: StringBuilder(protoXd.presentation).append(" ")
    }
}
