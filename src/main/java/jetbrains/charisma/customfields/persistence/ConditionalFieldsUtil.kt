/*
 * Sets every project field that is not visible in the issue to null.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.asIterable

fun XdIssue.satisfyConditions() {
    project.fields.asIterable().forEach {
        if (!it.isVisibleInIssue(this)) {
            it.prototype.setValue(this, null)
        }
    }
}
