/*
 * Abstract entity base for named bundles: subclasses supply the element lookup by name, the usage
 * queries, the element count, and copying, merging and per-project replacement.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.persistence.customfields.BundleImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.xdRequiredStringProp

@ApiClass
abstract class XdBundle<T : XdEntity?>(entity: Entity) : XdEntity(entity) {
    /**
     * Required, so a bundle cannot be saved without a name; findOrCreateBundle looks bundles up by
     * it.
     */
    var name by xdRequiredStringProp()

    abstract val fieldDefaultUsages: XdQuery<XdCustomFieldDefaults>
    abstract val projectFieldUsages: XdQuery<XdProjectCustomField>
    abstract val elementsCount: Int

    abstract fun findElement(name: String): T?
    abstract fun createCopy(name: String): XdBundle<T>
    abstract fun mergeTo(bundle: XdBundle<*>): XdBundle<*>
    abstract fun replaceWithCopy(project: XdProject, copy: XdBundle<out XdEntity?>)

    /**
     * The companion type links this class with the legacy persistent class BundleImpl.
     */
    companion object : XdLegacyEntityType<BundleImpl<Entity>, XdBundle<*>>()
}
