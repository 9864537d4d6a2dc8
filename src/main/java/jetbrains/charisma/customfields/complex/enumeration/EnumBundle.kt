/*
 * REST-facing view of an enum value bundle, backed by an XdEnumFieldsBundle entity, exposing its
 * elements and their ordering.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElementsResourceFactory
import jetbrains.charisma.customfields.complex.common.BundleSortOrder
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.noopSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_many

@RestPublic
open class EnumBundle : BaseBundle<EnumBundleElement>() {

    override val xdEntity: XdEnumFieldsBundle by entityDelegate()

    /**
     * values is the owning side of the pair with EnumBundleElement.bundle. It is stored under the
     * entity link "children" and its resources are built by BundleElementsResourceFactory. It
     * applies no security filtering.
     */
    override var values: Collection<EnumBundleElement> by bidir_many(EnumBundleElement::class, EnumBundleElement::bundle)
            .by("children")
            .resource(BundleElementsResourceFactory(EnumBundleElement::class.java))
            .filter(noopSecurityFilter())

    /**
     * A new EnumElementsOrder bound to this bundle and its entity is created on every read.
     */
    override val sortOrder: BundleSortOrder<EnumBundleElement>
        get() = EnumElementsOrder(this, xdEntity)
}
