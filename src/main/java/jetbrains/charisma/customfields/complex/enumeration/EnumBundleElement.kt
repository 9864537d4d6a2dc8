/*
 * REST view of a single enum value, backed by an XdEnumField entity and linked back to the bundle
 * that holds it.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.charisma.customfields.complex.common.LocalizableBundleElement
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.bidir_from_many

@RestPublic
open class EnumBundleElement : LocalizableBundleElement() {
    override val xdEntity: XdEnumField by entityDelegate()

    /**
     * Nullable inverse side of EnumBundle.values, so it follows that collection's membership.
     */
    override val bundle: EnumBundle? by bidir_from_many(EnumBundle::values)
}
