/*
 * Property reference that maps an issue to its permittedGroup field.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue

internal val GroupFieldValueFilterClosure9 = XdIssue::permittedGroup
