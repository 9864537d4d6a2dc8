// Stand-in for the host's gap REST database layer (jetbrains.youtrack.gaprest.db.mapping): which REST class wraps
// the stored entities of an Xd type.
package jetbrains.youtrack.gaprest.db.mapping

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusAccess
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntityType

interface TypeMapping {
    val xdType: XdEntityType<*>
    val entityClass: Class<out DatabaseEntity>

    /** The stored entities of the type. */
    fun all(): List<Entity> = XodusAccess.all(xdType)

    fun wrap(entity: Entity): DatabaseEntity = XodusDatabase.wrap(entityClass, entity)
}

open class SimpleTypeMapping(override val xdType: XdEntityType<*>, override val entityClass: Class<out DatabaseEntity>) : TypeMapping {
    init {
        XodusDatabase.register(xdType.entityType, entityClass)
    }
}
