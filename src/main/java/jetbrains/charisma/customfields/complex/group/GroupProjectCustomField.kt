/*
 * Project settings of a group custom field, exposed through REST, whose default values are user
 * groups linked through a directed many-link. An update copies the parent's fields, then replaces
 * the defaults with stored groups found from the incoming ones.
 */
package jetbrains.charisma.customfields.complex.group

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class GroupProjectCustomField : ProjectCustomField() {

    override val xdEntity: XdGroupProjectCustomField by entityDelegate(this)

    var defaultValues: Collection<UserGroup> by directed_many(this, UserGroup::class).resource(childLinkGroup)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyCollection(this, that, GroupProjectCustomField::defaultValues, { it.defaultValues.map { group -> UserGroup.find(group) } })

        // A new field left with no defaults is switched to allow empty values. Existing fields
        // keep their setting.
        if (EntityOperations.isNew(entity) && !canBeEmpty && defaultValues.isEmpty()) {
            this.canBeEmpty = true
        }
    }
}
