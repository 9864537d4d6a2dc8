// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db): gives the resources the store.
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.database.TransientEntityStore

interface StoreProvider {
    val store: TransientEntityStore
        get() = jetbrains.youtrack.gaprest.transientEntityStore
}
