// Stand-in for the persistence library (kotlinx.dnq.listener): entity listeners, fired by MemStore at flush.
// Order: *SyncBeforeConstraints (with beforeFlush), constraint check, *SyncAfterConstraints, *Sync, commit, *Async.
package kotlinx.dnq.listener

import jetbrains.exodus.database.IEventsMultiplexer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.store.MemStore

interface XdEntityListener<T : XdEntity> {
    fun addedSyncBeforeConstraints(added: T) {}
    fun addedSyncAfterConstraints(added: T) {}
    fun addedSync(added: T) {}
    fun addedAsync(added: T) {}
    fun updatedSyncBeforeConstraints(old: T, current: T) {}
    fun updatedSyncAfterConstraints(old: T, current: T) {}
    fun updatedSync(old: T, current: T) {}
    fun updatedAsync(old: T, current: T) {}
    fun removedSyncBeforeConstraints(removed: T) {}
    fun removedSyncAfterConstraints(removed: T) {}
    fun removedSync(removed: T) {}
    fun removedAsync(removed: T) {}
}

/** The listener hears the entities of [type] and of its subtypes. */
fun <T : XdEntity> IEventsMultiplexer.addListener(type: XdEntityType<T>, listener: XdEntityListener<T>) = MemStore.addListener(type, listener)
fun <T : XdEntity> IEventsMultiplexer.removeListener(type: XdEntityType<T>, listener: XdEntityListener<T>) = MemStore.removeListener(type, listener)
