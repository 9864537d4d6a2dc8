// Stand-in for the host's user-field service (jetbrains.charisma.service): which words may not be user names in
// the query language, and the value that stands for such a user. The module implements it (bean "userFields").
package jetbrains.charisma.service

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

interface UserFields {
    /** The query-language value for [user], whose login is a taboo word. */
    fun getUserValueForTabooName(user: XdUser): IFieldValue<*>?

    /** Whether [name] is a reserved word ("me", "no user", ...) that may not be used as a user name. */
    fun isUserTabooName(name: String): Boolean
}

val userFields: UserFields
    get() = ServiceLocator.getBean("userFields") as UserFields
