// Stand-in for the host (jetbrains.youtrack.core.legacy): entity types of Xd classes that also have a legacy
// persistent class (*Impl), the store container marker, and the flush / transactional shortcuts.
package jetbrains.youtrack.core.legacy

import com.jetbrains.teamsys.dnq.database.BasePersistentClassImpl
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import kotlinx.dnq.StoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.store.MemStore

object LegacyStoreContainer : StoreContainer

/** The entity type name is the Xd class name less its "Xd" prefix (XdProjectCustomField: "ProjectCustomField"). */
abstract class XdLegacyEntityType<Impl, T : XdEntity> : XdEntityType<T>() {
    override val entityType: String by lazy { (xdClass ?: javaClass).simpleName.removePrefix("Xd") }

    /**
     * The legacy persistent class instance of this entity: the one registered for its concrete type (or the nearest
     * registered supertype), since subclasses override the legacy methods. Reached as `mpsType` inside Xd classes.
     */
    val T.mpsType: Impl get() = DnqUtils.getPersistentClassInstance(entity, entityType)

    /** A new entity is made by the legacy class's constructor when one is registered for the type. */
    override fun new(init: T.() -> Unit): T {
        val impl = DnqUtils.getPersistentClassInstance<Any?>(null, entityType) as? BasePersistentClassImpl
            ?: return super.new(init)
        return wrap(BasePersistentClassImpl.construct(impl, entityType)).apply(init)
    }
}

fun flush() = MemStore.flush()

fun <T> transactional(block: (TransientStoreSession) -> T): T = MemStore.transactional(block)
