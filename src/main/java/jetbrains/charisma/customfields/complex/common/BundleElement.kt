/*
 * BundleElement is an abstract REST entity for one value in a custom field bundle, backed by an
 * XdField. It exposes a name, description, ordinal, style, archived flag and usages, and it takes
 * its access rights from its owning bundle. Removing an element is queued as a background job that
 * deletes the element's usages before deleting the element itself. The companion object picks the
 * concrete subclass from the raw entity type.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import jetbrains.charisma.customfields.complex.enumeration.EnumBundleElement
import jetbrains.charisma.customfields.complex.ownedField.OwnedBundleElement
import jetbrains.charisma.customfields.complex.state.StateBundleElement
import jetbrains.charisma.customfields.complex.version.VersionBundleElement
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.childSecurityFilter
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.assertReadOnly

@RestPublic
abstract class BundleElement() : DatabaseEntity(), Secured {
    /**
     * The default is null, and in that case canAccess and canUpdate both return true.
     */
    open val bundle: Bundle? = null

    var name: String by string_required()
    var description: String? by string()
    var ordinal: Int by integer()
    var color: FieldStyle by delegate { FieldStyle() }
    @RestInternal
    open val usages: Iterable<BundleElementUsage> by readOnlyDelegate {
        bundleElementUsagesProvider.getBundleElementUsages(this)
    }.resource(IterableValueResourceFactory()).filter(childSecurityFilter())
    var archived: Boolean by boolean()

    override val xdEntity: XdField by entityDelegate()

    /**
     * This becomes true while the removal job queued by removeBundleElement is unfinished, because
     * that job is registered against this same entity.
     */
    open val hasRunningJob: Boolean
        get() = userActionJobContainer.hasNotFinishedJobForEntity(entity)

    /**
     * Only these five properties are copied from the incoming entity. The color step also saves
     * the style object through its extra block.
     */
    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        super.updateFrom(that)
        apply(that, BundleElement::name)
        apply(that, BundleElement::description)
        apply(that, BundleElement::ordinal)
        apply(that, BundleElement::archived)
        apply(that, BundleElement::color) { it.color.save() }
    }

    override fun canAccess(): Boolean = bundle?.canAccess() ?: true
    override fun canUpdate(): Boolean = bundle?.canUpdate() ?: true

    /**
     * This does not delete anything directly. It queues a job that runs as the custom-fields
     * system user, calls doRemoveBundleElement, and is tagged with this entity.
     */
    fun removeBundleElement() {
        assertReadOnly()
        userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(
            XdCustomFieldsUser.get().entity, Runnable(::doRemoveBundleElement),
            "Remove custom field bundle value", arrayOf(this.entity))
    }

    /**
     * Usages are removed and flushed before the element is removed, so nothing still points at the
     * element when it is deleted.
     */
    fun doRemoveBundleElement() {
        usages.forEach { usage -> usage.remove() }
        flush()
        xdEntity.remove()
        flush()
    }

    companion object {
        /**
         * The element's class is chosen from the entity type. For example, type "State" yields a
         * StateBundleElement, and any type not listed throws IllegalArgumentException with a
         * localized message.
         */
        fun wrap(entity: Entity): BundleElement = when (entity.type) {
            "EnumField" -> XodusDatabase.wrap(EnumBundleElement::class, entity) as BundleElement
            "Build" -> XodusDatabase.wrap(BuildBundleElement::class, entity) as BundleElement
            "State" -> XodusDatabase.wrap(StateBundleElement::class, entity) as BundleElement
            "ProjectVersion" -> XodusDatabase.wrap(VersionBundleElement::class, entity) as BundleElement
            "OwnedField" -> XodusDatabase.wrap(OwnedBundleElement::class, entity) as BundleElement
            else -> throw IllegalArgumentException(Localization.unrecognizedBundleElementType(entity.type))
        }
    }
}
