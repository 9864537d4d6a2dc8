// Stand-in for the host (jetbrains.youtrack.persistent.listeners): base of listeners the host registers by itself.
// A subclass that is a Spring bean adds itself at @PostConstruct for the entity type of its type argument
// (GlobalXdListener<XdField> hears XdField and its subtypes); outside Spring, call register().
package jetbrains.youtrack.persistent.listeners

import jetbrains.exodus.entitystore.EntityStoreException
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.store.MemStore
import javax.annotation.PostConstruct

abstract class GlobalXdListener<T : XdEntity> : XdEntityListener<T> {
    @PostConstruct
    fun register() {
        val xdClass = MemStore.xdClassOf(javaClass) ?: throw EntityStoreException("No entity class for $javaClass")
        MemStore.addListener(MemStore.entityTypeOf(xdClass) ?: throw EntityStoreException("No entity type for $xdClass"), this)
    }
}
