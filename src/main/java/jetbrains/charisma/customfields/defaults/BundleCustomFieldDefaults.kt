/*
 * Exposes the default values of a bundle-based custom field as a REST resource stored in an
 * XdBundleCustomFieldDefaults entity. An update arrives through updateFrom, which either swaps the
 * bundle through setDefaultBundleAndProcessDefaults or copies the bundle link and the
 * default-value collection one by one. The companion supplies a child resource factory that
 * reaches the bundle from a defaults resource.
 */
package jetbrains.charisma.customfields.defaults

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find

@RestPublic
abstract class BundleCustomFieldDefaults<BundleType: BaseBundle<*>, BundleElementType: BundleElement> : CustomFieldDefaults() {

    override val xdEntity: XdBundleCustomFieldDefaults by entityDelegate()

    abstract var bundle: BundleType?

    abstract var defaultValues: MutableCollection<BundleElementType>

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // a bundle given without default values replaces the bundle and drops defaults not in it
        if (that.provides(BundleCustomFieldDefaults<BundleType, BundleElementType>::bundle) && !that.provides(BundleCustomFieldDefaults<BundleType, BundleElementType>::defaultValues)) {
            setDefaultBundleAndProcessDefaults((that as BundleCustomFieldDefaults<BundleType, BundleElementType>).bundle)
        } else {
            // This branch is taken when default values are supplied, or when no bundle is
            // supplied; the link and the collection are then copied separately.
            applyLink(this, that, BundleCustomFieldDefaults<BundleType, BundleElementType>::bundle)
            // Each incoming default value is resolved through find to a stored element before it
            // is put in the collection.
            applyCollection(this, that, BundleCustomFieldDefaults<BundleType, BundleElementType>::defaultValues, {it.defaultValues.map {element -> find<BundleElementType>(element)}})
        }
    }

    /**
     * A null bundle skips find and passes null to updateBundle. Otherwise the bundle is resolved
     * to its stored instance first, and that resolved bundle is what is returned.
     */
    fun setDefaultBundleAndProcessDefaults(bundle: BundleType?): BundleType? {
        val newBundle = bundle?.let { find<BundleType>(it) }
        xdEntity.updateBundle(newBundle?.xdEntity)
        return newBundle
    }

    /**
     * Clears the inherited state first, then unlinks the bundle and empties the default values.
     */
    override fun clear() {
        super.clear()
        bundle = null
        defaultValues.clear()
    }

    companion object {

        fun <DefaultsType: BundleCustomFieldDefaults<BundleType, *>, BundleType: BaseBundle<*>>
                getBaseBundleSubResource(): ChildLinkResourceFactory<DefaultsType, BundleType> =
            object : ChildLinkResourceFactory<DefaultsType, BundleType>() {
                // Yields null when the defaults have no bundle set.
                override fun getLink(parent: DefaultsType): BundleType? = parent.bundle
            }
    }
}
