/*
 * Defines the value held by a build-type custom field: a field subtype registered as the Build
 * entity type in the legacy store. It adds a nullable assembly timestamp that workflows may read.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdNullableLongProp

@ApiClass
@ApiDoc("Represents a value that is stored in a custom field that stores a build type.")
class XdBuild(entity: Entity) : XdField(entity) {

    @ApiProperty(access = [ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW)])
    @ApiDoc("The date and time when the build was assembled.")
    var assembleDate by xdNullableLongProp()

    companion object : XdNaturalEntityType<XdBuild>("Build", LegacyStoreContainer) {
    }
}
