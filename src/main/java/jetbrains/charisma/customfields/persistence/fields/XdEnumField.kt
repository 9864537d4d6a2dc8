/*
 * Declares XdEnumField as a natural entity stored as "EnumField" in LegacyStoreContainer. It
 * inherits all behaviour from XdLocalizableField and adds no members of its own.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.legacy.LegacyStoreContainer

import kotlinx.dnq.XdNaturalEntityType

@ApiClass
@ApiDoc("Represents a value in a custom field that stores a predefined set of values.")
class XdEnumField(entity: Entity) : XdLocalizableField(entity) {
    companion object : XdNaturalEntityType<XdEnumField>("EnumField", LegacyStoreContainer)
}
