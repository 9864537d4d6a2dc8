/*
 * Defines the REST entity for a custom field condition, linked to its owning ProjectCustomField
 * through that field's condition property. An update that switches conditionApplied from false to
 * true queues a job that applies the stored condition on behalf of the custom fields user.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdCustomFieldCondition
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.parent
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
abstract class CustomFieldCondition : DatabaseEntity() {

    var parent: ProjectCustomField? by parent(ProjectCustomField::condition)

    val conditionApplied by boolean()

    /**
     * Work is queued only when this entity's flag is false and the incoming entity both supplies
     * conditionApplied and sets it true. Any other update does nothing. Because of parent!!,
     * parent must be set or the call throws.
     */
    override fun updateFrom(that: Entity) {
        val condition = that as CustomFieldCondition
        if (!conditionApplied &&
                that.provides(CustomFieldCondition::conditionApplied) &&
                condition.conditionApplied) {

            userActionJobContainer
                    .addOrReplaceTransactionSafeSilentTransactionalJobOnBehalfOf(
                            XdCustomFieldsUser.get().entity, Runnable { xdEntity.applyCondition() },
                            "Apply condition $id",
                            parent!!.entity)
        }
    }

    abstract override val xdEntity: XdCustomFieldCondition
}
