/*
 * Exposes the comment reactions extension property as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.reactions

internal val UserFieldValueCompanionMatchesIssueClosure2 = XdIssueComment::reactions
