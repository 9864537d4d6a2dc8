package jetbrains.charisma.persistence.customfields

import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * Attaches the auto-attached custom fields to a project. A thread can ask to be ignored (e.g. while it builds a
 * project from an import), then only the fields it must have are attached.
 */
interface AutoAttachHandler {
    fun attach(project: XdProject)

    fun ignoreThread()

    fun removeIgnoreThread()
}
