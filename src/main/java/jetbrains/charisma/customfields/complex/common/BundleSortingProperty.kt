/*
 * Enum-like REST entity for a bundle sorting property, which only binds its stored counterpart
 * through the entity delegate.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdBundleSortingProperty
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity

open class BundleSortingProperty : EnumXdEntity() {
    override val xdEntity: XdBundleSortingProperty by entityDelegate()
}
