// Stand-in for the host's project cloning hook (jetbrains.youtrack.persistent): each handler copies its part of
// a project into the clone, after the handlers it depends on.
package jetbrains.youtrack.persistent

interface ProjectCloneHandler {
    enum class Prerequisites { NONE, TEAM, FIELDS }

    val prerequisites: Prerequisites

    fun clone(source: XdProject, target: XdProject)
}
