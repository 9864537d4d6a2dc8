/*
 * Converts a multi-value custom field prototype into a single-value one. unsafeConvert hands the
 * work to a silent transactional job on behalf of the logged-in user and returns the same
 * prototype object. The job runs four steps in order: rewrite defaults through the subclass hook,
 * flush, move issue references, then change the type. Affected issues are those whose link named
 * by the prototype id is non-null.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.common.RefactoringIssueCustomFieldConverter
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.persistent.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

abstract class MultiToSingleTypeConverter : RefactoringIssueCustomFieldConverter() {

    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(loggedInUser as Entity, Runnable {
            doConvert(prototype)
        }, "Convert type", prototype.entity)

        return prototype
    }

    private fun doConvert(prototype: XdCustomFieldPrototype) {
        convertDefaultValues(prototype)
        // The flush sits between the steps so that the default-value changes are written before
        // any references move.
        flush()

        moveRefs(prototype, prototype)
        // The type switch comes last, after every reference has been moved.
        prototype.changeType(to)
    }

    override fun getIssues(prototype: XdAbstractCustomFieldPrototype): XdQuery<XdIssue> = XdIssue.query(LinkNotNull(prototype.id))

    /**
     * Keeps at most the first value, so [a, b, c] becomes [a] and an empty input stays empty.
     */
    override fun getNewValues(values: Iterable<Any>): Iterable<Any> = values.take(1)

    protected abstract fun convertDefaultValues(prototype: XdCustomFieldPrototype)
}
