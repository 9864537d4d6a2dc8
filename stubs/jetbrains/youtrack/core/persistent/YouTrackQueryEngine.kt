// Stand-in for the host's query engine (jetbrains.youtrack.core.persistent), bean "queryEngine": besides the
// library's engine it offers two cached iterables that also answer look-ups by id: all issues (issue id ->
// project id) and the users listed in user bundles (user id -> ids of the bundles that list the user).
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.QueryEngine
import kotlinx.dnq.store.MemStore
import org.springframework.stereotype.Component

@Component("queryEngine")
open class YouTrackQueryEngine : QueryEngine() {
    interface SingleValueGetter {
        fun getValue(id: EntityId): EntityId?
    }

    interface MultiValueGetter {
        fun getValue(id: EntityId): Iterable<EntityId>?
    }

    /** All issues; as a getter: the issue's project. */
    open val allIssues: EntityIterableBase get() = AllIssues()

    /** The users listed ("aggregatedUsers") in any user bundle; as a getter: the bundles listing the user. */
    open val allUsersInUserBundles: EntityIterableBase get() = UsersInUserBundles()

    private class AllIssues : EntityIterableBase({ MemStore.allOf("Issue") }), SingleValueGetter {
        override fun getOrCreateCachedInstance(txn: PersistentStoreTransaction) = this

        override fun getValue(id: EntityId): EntityId? = MemStore.allOf("Issue").firstOrNull { it.id == id }?.getLink("project")?.id
    }

    private class UsersInUserBundles : EntityIterableBase({ bundles().flatMap { it.getLinks("aggregatedUsers") }.distinct() }), MultiValueGetter {
        override fun getOrCreateCachedInstance(txn: PersistentStoreTransaction) = this

        override fun getValue(id: EntityId): Iterable<EntityId>? =
            bundles().filter { b -> b.getLinks("aggregatedUsers").any { it.id == id } }.map { it.id }.ifEmpty { null }

        companion object {
            fun bundles(): List<Entity> = MemStore.allOf("UsersBundle")
        }
    }
}
