package jetbrains.charisma.customfields.common

import com.jetbrains.teamsys.dnq.association.AggregationAssociationSemantics

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.drop
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.first
import kotlinx.dnq.query.iterator
import kotlinx.dnq.query.take

import mu.KLogging

object MoveProjectUtil : KLogging() {

    /**
     * A converter that returns the values unchanged, for moves where the two prototypes store
     * values the same way.
     */
    val noOpMoveFun: (Iterable<Any>, XdProjectCustomField) -> Iterable<Any> = { it, _ -> it }

    fun moveProjectsRaw(
            projects: Iterable<XdProject>,
            from: XdCustomFieldPrototype,
            to: XdCustomFieldPrototype,
            convertValues: (Iterable<Any>, XdProjectCustomField) -> Iterable<Any>
    ) {
        val cloneHandlers = ServiceLocator.getBean("customFieldReplaceHandlers") as CustomFieldCloneHandlers

        projects.forEach { p ->
            val oldProjectField = p.fields.filter { it.prototype eq from }.first()
            val newField = oldProjectField.clone(to)

            // The clone's empty-value setting is saved here and restored once every issue is
            // converted, so the field keeps its configured rule.
            val canBeEmpty = newField.canBeEmpty
            // Allows empty values during conversion, so issues that have not been given a value
            // yet do not break the rule.
            newField.canBeEmpty = true
            cloneHandlers.handlers.forEach {
                it.processReplace(oldProjectField, newField)
            }

            var offset = 0

            // detach the old field from its project before deleting it
            AggregationAssociationSemantics.setManyToOne(null, "fields", "project", oldProjectField.entity)
            oldProjectField.delete()

            flush()

            var goOn = true
            while (goOn) {
                goOn = false
                // Pages by offset: a project with 250 issues is read as 100, 100 and 50, and the
                // next empty page leaves goOn false, which ends the loop.
                for (issue in p.issues.drop(offset).take(100)) {
                    goOn = true
                    to.setValues(issue, convertValues(from.getValues(issue), newField))
                    from.setValue(issue, null)
                    offset++
                }
                flush()
                logger.info { "Converted $offset issues from project ${p.name}" }
            }
            newField.canBeEmpty = canBeEmpty
        }
        cloneHandlers.multiProjectHandlers.forEach {
            it.handleReplace(from, to, projects)
        }
    }
}
