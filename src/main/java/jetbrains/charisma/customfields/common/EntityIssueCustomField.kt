/*
 * Lets an issue custom field resolve its value entities through the Xodus entity finder, matching
 * each requested value against the field's own issue and value class.
 */
package jetbrains.charisma.customfields.common

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder

import kotlin.reflect.KClass

interface EntityIssueCustomField<ValueType : DatabaseEntity> : XodusEntityFinder<Issue, ValueType> {
    val issue: Issue?

    @get:JsonIgnore
    val valueClass: KClass<ValueType>

    /**
     * Requires issue to be set, because a null issue throws at the non-null assertion before
     * doFind runs.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): ValueType? {
        return doFind(issue!!, value, valueClass.java)
    }

    override fun tryGetIdentificator(value: DatabaseEntity): String = "id"

    override fun assertCanAccess(entity: ValueType?) {
        super<XodusEntityFinder>.assertCanAccess(entity)
    }
}
