/*
 * REST view of an owned-field bundle backed by an XdOwnedFieldBundle entity.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdOwnedFieldBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

@RestPublic
open class OwnedBundle : BaseBundle<OwnedBundleElement>() {

    override val xdEntity: XdOwnedFieldBundle by entityDelegate()

    /**
     * Elements are reached through the entity's children link and kept in sync with each element's
     * bundle property. No security filtering is applied to them.
     */
    override var values: Collection<OwnedBundleElement> by bidir_many(OwnedBundleElement::class, OwnedBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(OwnedBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * A new OwnedElementsOrder over this bundle and its entity is built on each read.
     */
    override val sortOrder: BundleSortOrder<OwnedBundleElement>
        get() = OwnedElementsOrder(this, xdEntity)
}
