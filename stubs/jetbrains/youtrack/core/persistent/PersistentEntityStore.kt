// Stand-in for the host (jetbrains.youtrack.core.persistent): the accessor of the persistent store.
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.PersistentEntityStore
import kotlinx.dnq.store.MemStore

val persistentEntityStore: PersistentEntityStore get() = MemStore
