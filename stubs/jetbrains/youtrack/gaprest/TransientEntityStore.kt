// Stand-in for the host (jetbrains.youtrack.gaprest): the accessor of the transient store.
package jetbrains.youtrack.gaprest

import jetbrains.exodus.database.TransientEntityStore
import kotlinx.dnq.store.MemStore

val transientEntityStore: TransientEntityStore get() = MemStore
