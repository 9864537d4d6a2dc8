/*
 * A single version in a version bundle, which adds a nullable release date and a released flag to
 * the common bundle element. updateFrom copies both values from another entity after the base
 * fields are copied.
 */
package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_from_many

@RestPublic
open class VersionBundleElement : BundleElement() {
    /**
     * Read-only inverse of VersionBundle.values. It is null when the element belongs to no bundle.
     */
    override val bundle: VersionBundle? by bidir_from_many(VersionBundle::values)

    override val xdEntity: XdProjectVersion by entityDelegate()

    var releaseDate: Long? by long_nullable()
    var released: Boolean by boolean()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, VersionBundleElement::releaseDate)
        apply(that, VersionBundleElement::released)
    }
}
