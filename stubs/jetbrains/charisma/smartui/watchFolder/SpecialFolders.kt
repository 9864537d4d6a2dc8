// Stand-in for the host's issue folders (jetbrains.charisma.smartui.watchFolder): the projects among given folders.
package jetbrains.charisma.smartui.watchFolder

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.store.MemStore

object SpecialFolders {
    @JvmStatic
    fun getProjects(folders: Iterable<Entity>): Iterable<Entity> = folders.filter { MemStore.isA(it.type, XdProject.entityType) }
}
