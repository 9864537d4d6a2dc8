/*
 * Exposes the issue updatedBy property as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue

internal val UserFieldValueCompanionFilterClosure2 = XdIssue::updatedBy
