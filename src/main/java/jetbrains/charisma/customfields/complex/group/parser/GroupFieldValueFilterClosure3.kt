/*
 * Query factory for the issue filter; each call builds a fresh query.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

/**
 * Queries all issues with no condition applied.
 */
internal val GroupFieldValueFilterClosure3: () -> XdQuery<XdIssue> = { XdIssue.all() }
