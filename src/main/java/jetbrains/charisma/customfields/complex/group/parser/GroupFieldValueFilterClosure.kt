package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.gt
import kotlinx.dnq.query.query

// Issues that have at least one vote
internal val GroupFieldValueFilterClosure: () -> XdQuery<XdIssue> = { XdIssue.query(XdIssue::votes gt 0) }
