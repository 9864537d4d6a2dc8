package jetbrains.charisma.customfields.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Component

/** Wraps a stored condition as the REST class of its kind ([FieldBasedCondition]). */
@Component("customFieldConditionWrapper")
class CustomFieldConditionWrapperImpl : CustomFieldConditionWrapper {
    override fun wrap(condition: Entity): CustomFieldCondition = XodusDatabase.wrap(CustomFieldCondition::class.java, condition)
}
