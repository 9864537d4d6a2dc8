/*
 * Exposes the comment author property as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.persistent.XdIssueComment

internal val UserFieldValueCompanionMatchesIssueClosure = XdIssueComment::author
