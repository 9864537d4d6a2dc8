/*
 * Moves a custom field's use in a set of projects onto another field, as a job bound from a REST
 * request. apply first requires both fields, then updates and access-checks each project's copy of
 * the source field and flushes. It uses a value converter only when the two field types differ,
 * then queues the move as a silent transactional job run on behalf of the custom-fields user.
 */
package jetbrains.charisma.customfields.plugin

import javax.ws.rs.NotFoundException

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.common.MoveProjectUtil
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.FieldConverter
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.delegate
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require

open class MoveProjectFieldJob : DelegateProvider<MoveProjectFieldJob>() {
    /**
     * The id joins both field ids, so source "a" and target "b" give "a-b".
     */
    override val id : String get() = "${sourceField.id}-${targetField.id}"
    var sourceField: ProjectCustomField by delegate()
    var targetField: CustomField by delegate()
    var converter: FieldConverter by delegate()
    /**
     * Every listed project must already have the source field attached, or apply throws a bad
     * request naming that project.
     */
    var projects: List<Project> by delegate()

    fun apply() {
        require(MoveProjectFieldJob::sourceField)
        require(MoveProjectFieldJob::targetField)

        val sourceRawValue = sourceField
        val targetRawValue = targetField.findSecured()
        val sourceFieldXdEntity = sourceField.find().field!!
        val projectsXdList = projects.map { project ->
            project.find().let { p ->
                val projectCustomField = p.customFields.firstOrNull { cf ->
                    (cf as ProjectCustomField).field == sourceFieldXdEntity
                } as? ProjectCustomField ?: throw LocalizedBadRequestException("MoveProjectFieldJob.project_has_no_field", p.name, sourceFieldXdEntity.name)

                // Update access is checked before the submitted settings are copied onto the
                // project's field, and delete access after. A failure in any project stops apply
                // before a job is queued.
                projectCustomField.assertUpdateAccess()
                projectCustomField.updateFrom(sourceRawValue)
                projectCustomField.assertDeleteAccess()
                (p as Project).xdEntity
            }
        }

        // The project field updates are saved before the move is handed to the job.
        flush()

        // Values have to be converted only when the field types differ
        val moveFun = if (sourceFieldXdEntity.customFieldType != targetRawValue.customFieldType) {

            // Fields of different types need a supplied converter; without one the request is
            // rejected rather than moving values unconverted.
            if (!this@MoveProjectFieldJob.provides(MoveProjectFieldJob::converter)) {
                throw LocalizedBadRequestException("MoveProjectFieldJob.field_types_should_be_equal")
            }

            converter.require(FieldConverter::id)

            val currentFieldType = sourceFieldXdEntity.customFieldType as CustomFieldType<*, *>
            // Finds the converter by name among those for the source type, and shadows the REST
            // converter with this implementation; an unknown id gives 404.
            val converter = customFieldConverters.findConverters(currentFieldType)
                    .firstOrNull { it.name == converter.id } ?: throw NotFoundException(Localization.noConverterForId(converter.id))

            ({ value: Iterable<Any>, f: XdProjectCustomField ->
                converter.getNewValues(value, f)
            })
        } else
            MoveProjectUtil.noOpMoveFun


        // Only the move runs in the queued job; the checks and updates above have already run in
        // the request.
        userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(XdCustomFieldsUser.get().entity,
                Runnable { MoveProjectUtil.moveProjectsRaw(projectsXdList, sourceFieldXdEntity.xdEntity, targetRawValue.xdEntity, moveFun) },
                "Move projects from ${sourceFieldXdEntity.name} to ${targetRawValue.name}",
                sourceFieldXdEntity.entity, targetRawValue.entity)
    }

}
