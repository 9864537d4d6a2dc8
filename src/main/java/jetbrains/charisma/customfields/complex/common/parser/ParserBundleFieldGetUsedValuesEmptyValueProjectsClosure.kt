/*
 * Holds a reusable reference to the issue's project property.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.youtrack.core.persistent.issue.XdIssue

// Property reference to XdIssue.project
internal object ParserBundleFieldGetUsedValuesEmptyValueProjectsClosure {
    val reference = XdIssue::project
}
