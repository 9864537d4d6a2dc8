/*
 * Base for converters that turn a multi-value prototype into a single-value one. The conversion
 * runs as a silent transactional job on behalf of the custom-fields user, with the prototype's
 * entity passed to it. Inside the job, the subclass converts the default values, the session is
 * flushed, references are moved, and only then is the type changed. Issue values are cut down to
 * their first element.
 */
package jetbrains.charisma.customfields.complex.common.converter

import jetbrains.charisma.customfields.common.RefactoringIssueCustomFieldConverter
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query

abstract class MultiToSingleTypeConverter : RefactoringIssueCustomFieldConverter() {
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        // The work is handed to the job container rather than run directly, and the prototype
        // entity is the one entity given to the job.
        userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(XdCustomFieldsUser.get().entity, Runnable {
            doConvert(prototype)
        }, "Convert type", arrayOf<Entity>(prototype.entity))
        // The same prototype object is returned, and its type is changed inside the job.
        return prototype
    }

    private fun doConvert(prototype: XdCustomFieldPrototype) {
        convertDefaultValues(prototype)
        // Writes out the default-value changes before the references are moved.
        flush()
        moveRefs(prototype, prototype)
        // The type is switched last, after defaults and references have been handled under the old
        // type.
        prototype.changeType(to)
    }

    override fun getIssues(prototype: XdAbstractCustomFieldPrototype): XdQuery<XdIssue> {
        // Selects issues whose link named by the prototype's id is not null.
        return XdIssue.query(LinkNotNull(prototype.id))
    }

    override fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> {
        // Keeps only the first value in iteration order: [A, B, C] becomes [A], and an empty input
        // stays empty.
        return values.take(1)
    }

    protected abstract fun convertDefaultValues(prototype: XdCustomFieldPrototype)
}
