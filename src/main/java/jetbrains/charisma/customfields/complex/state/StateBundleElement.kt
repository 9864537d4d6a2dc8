/*
 * A value inside a state bundle, exposed over REST and backed by an XdState entity. It links back
 * to its owning StateBundle through that bundle's values and adds a resolved flag to the inherited
 * localizable element fields.
 */
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.bidir_from_many

@RestPublic
open class StateBundleElement : LocalizableBundleElement() {

    override val xdEntity: XdState by entityDelegate()
    override val bundle: StateBundle? by bidir_from_many(StateBundle::values)
    var isResolved: Boolean by boolean()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // isResolved is copied only after the inherited fields have been applied.
        this.apply(that, StateBundleElement::isResolved)
    }
}
