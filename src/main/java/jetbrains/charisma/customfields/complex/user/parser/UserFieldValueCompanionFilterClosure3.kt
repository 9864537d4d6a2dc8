/*
 * Exposes the issue voters extension property as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.voters

internal val UserFieldValueCompanionFilterClosure3 = XdIssue::voters
