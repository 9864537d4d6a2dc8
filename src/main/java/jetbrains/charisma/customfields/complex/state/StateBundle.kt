/*
 * Exposes a states bundle over REST, backed by an XdStatesBundle entity. Its values are
 * StateBundleElement instances linked both ways through their bundle property and the entity's
 * "children" link, with a no-op security filter. Their ordering comes from StateElementsOrder.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdStatesBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

@RestPublic
open class StateBundle : BaseBundle<StateBundleElement>() {
    override val xdEntity by entityDelegate<XdStatesBundle>()

    /**
     * Writing values updates both sides of the link, because the mapping is bidirectional with
     * StateBundleElement::bundle.
     */
    override var values by bidir_many(StateBundleElement::class, StateBundleElement::bundle)
        .by("children")
        .resource(BundleElementsResourceFactory(StateBundleElement::class.java))
        .filter(noopSecurityFilter())

    /**
     * Builds a new StateElementsOrder on every access.
     */
    override val sortOrder: BundleSortOrder<StateBundleElement>
        get() = StateElementsOrder(this, xdEntity)
}
