package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.asIterable

fun XdIssue.satisfyConditions() {
    getFields(project).asIterable().forEach {
        if (!it.isVisibleInIssue(this)) {
            it.getPrototype().setValue(this, null)
        }
    }
}
