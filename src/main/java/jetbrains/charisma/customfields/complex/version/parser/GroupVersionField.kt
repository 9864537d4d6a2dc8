/*
 * Lets a version group value be tested two ways. filter() selects matching issues through a query,
 * and matchesIssue() tests a single issue directly.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.query.XdQuery

interface GroupVersionField {
    fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue>
    fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean
}
