/*
 * Specializes the generic single-value custom field base for User values. The value type comes
 * from valueClass, and entity lookup and identifier resolution are taken explicitly from the
 * UserIssueCustomField interface rather than from the base class.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KClass

@RestPublic
open class SingleUserIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) :
        DatabaseSingleValueIssueCustomField<User>(issue, pcf), UserIssueCustomField {

    override val valueClass: KClass<User>
        get() = User::class

    /**
     * The super<UserIssueCustomField> qualifier chooses which supertype's implementation runs, so
     * the user-field version is the one used.
     */
    override fun findDatabaseEntity(value: DatabaseEntity): User? =
        super<UserIssueCustomField>.findDatabaseEntity(value)

    override fun tryGetIdentificator(value: DatabaseEntity): String =
        super<UserIssueCustomField>.tryGetIdentificator(value)

}
