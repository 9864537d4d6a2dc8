package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdProject
import mu.KLogging

/**
 * Base class for project custom field consistency jobs.
 */
abstract class ProjectCustomFieldConsistencyJob(
    protected val project: XdProject,
    protected val prototype: XdCustomFieldPrototype
) : Runnable {
    /**
     * Captured once at construction, so this keeps the type the prototype had then; the cast
     * throws if the type is not a CustomFieldType.
     */
    protected val projectCustomFieldTypeBefore: CustomFieldType<*, *> =
        prototype.type as CustomFieldType<*, *>
    /**
     * Text for log messages, for example "the field Priority in project DEMO".
     */
    protected val projectCustomFieldInfo: String =
        "the field ${prototype.name} in project ${project.shortName}"

    companion object : KLogging()

    // whether the job should be run
    abstract fun shouldRun(): Boolean

    // name of the job
    abstract fun getName(): String

}
