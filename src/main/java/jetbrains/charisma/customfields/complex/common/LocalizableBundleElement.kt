/*
 * A bundle element whose entity is a localizable field and which carries an optional localized
 * name.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdLocalizableField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic

@RestPublic
abstract class LocalizableBundleElement : BundleElement() {
    override val xdEntity: XdLocalizableField by entityDelegate()

    var localizedName: String? by string()

    /**
     * After the base properties, the localized name is copied from the entity that was sent.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, LocalizableBundleElement::localizedName)
    }
}
