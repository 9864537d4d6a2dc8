/*
 * Exposes a version bundle over REST. The bundle holds its version elements, and the order of
 * those elements comes from a VersionElementsOrder built from this bundle and its persistent
 * entity.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

@RestPublic
open class VersionBundle : BaseBundle<VersionBundleElement>() {
    override val xdEntity: XdProjectVersionsBundle by entityDelegate()

    /**
     * Two-sided link to the elements, with VersionBundleElement::bundle as the inverse side. The
     * relation is stored under "children", and element resources come from
     * BundleElementsResourceFactory.
     */
    override var values: Collection<VersionBundleElement> by bidir_many(VersionBundleElement::class, VersionBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(VersionBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * A new VersionElementsOrder is built on every read and is not cached.
     */
    override val sortOrder: BundleSortOrder<VersionBundleElement>
        get() = VersionElementsOrder(this, xdEntity)
}
