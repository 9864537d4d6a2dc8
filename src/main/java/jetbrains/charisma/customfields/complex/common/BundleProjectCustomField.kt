/*
 * Provides a generic REST resource for a project custom field whose values come from a bundle,
 * with subclasses fixing the bundle and element types and deciding how an existing field switches
 * bundle. During updateFrom the base fields are applied first, then the bundle link, then the
 * default values. The bundle sub-resource factory and the empty-value check both work through the
 * bundle link.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find

@RestPublic
abstract class BundleProjectCustomField<BundleType : Bundle, BundleElementType : DatabaseEntity> : ProjectCustomField() {
    override val xdEntity: XdProjectCustomField by entityDelegate()

    abstract var bundle: BundleType?
    abstract var defaultValues: Collection<BundleElementType>

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)

        // A new entity takes the incoming bundle link as sent, while an existing one changes
        // bundle through updateBundle, and only when the incoming resource provides the bundle
        // property.
        if (EntityOperations.isNew(entity)) {
            applyLink(that, BundleProjectCustomField<*, *>::bundle)
        } else if (that.provides(BundleProjectCustomField<*, *>::bundle)) {
            updateBundle((that as BundleProjectCustomField<*, *>).bundle!!)
        }

        // Each incoming default value is resolved with find() before the collection is applied.
        applyCollection(that, BundleProjectCustomField<*, *>::defaultValues) { it.defaultValues.map { it.find() } }
    }

    // Sub-resource factory exposing the bundle of a project field
    protected fun <ProjectCustomFieldType : BundleProjectCustomField<BundleType, *>, BundleType : Bundle>
            /**
             * Builds the factory once against wildcard types and casts it to the caller's generic
             * types, so every subclass shares one implementation.
             */
            getProjectFieldBundleSubResource(): ChildLinkResourceFactory<ProjectCustomFieldType, BundleType> {
        @Suppress("UNCHECKED_CAST")
        return object : ChildLinkResourceFactory<BundleProjectCustomField<*, *>, Bundle>(BundleProjectCustomField<*, *>::bundle) {}
                as ChildLinkResourceFactory<ProjectCustomFieldType, BundleType>
    }

    abstract fun updateBundle(bundle: Bundle)

    /**
     * For example, a field that can be empty, whose empty text matches no element of the stored
     * bundle, gives false.
     */
    open val emptyValueEqualsElement: Boolean
        get() = canBeEmpty && emptyFieldText?.let { xdEntity.bundle?.findElement(it) } != null

}
