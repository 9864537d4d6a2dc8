/*
 * REST view of one owned-field bundle value: an XdOwnedField entity with a link back to its bundle
 * and an optional owning user.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_from_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.find

@RestPublic
open class OwnedBundleElement : BundleElement() {

    override val xdEntity: XdOwnedField by entityDelegate()

    override val bundle: OwnedBundle? by bidir_from_many(OwnedBundle::values)

    var owner: User? by directed(User::class)

    /**
     * Copies the base element fields first, then applies the owner, resolved to a stored User
     * through find; a null incoming owner yields null.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, OwnedBundleElement::owner) { it.owner?.find<User>() }
    }
}
