/*
 * Extension property reference to an issue's voters, usable as a function.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.voters

internal val GroupFieldValueFilterClosure2 = XdIssue::voters
