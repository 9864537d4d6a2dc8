/*
 * Contract for group values: filter builds an issue query for a field prototype, and matchesIssue
 * tests one issue against it.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

interface GroupField {
    fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue>

    fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean
}
