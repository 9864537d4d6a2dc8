/*
 * Property reference that maps a comment to its issue.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.youtrack.persistent.XdIssueComment

internal val GroupFieldValueCommentedByClosure2 = XdIssueComment::issue
