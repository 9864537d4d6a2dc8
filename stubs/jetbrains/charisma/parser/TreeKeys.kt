// Stand-in for the host's query-language dictionaries (jetbrains.charisma.parser): the host's tree keys
// (field names, users, "me", user groups) as Spring beans; a key equals every other instance of its class,
// so the beans and the accessors below name the same tree.
package jetbrains.charisma.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixCollection
import org.springframework.stereotype.Component

abstract class SingletonTreeKey<T> : IdentityPrefixCollectionKey<T> {
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass
    override fun hashCode() = javaClass.hashCode()
    override fun toString(): String = javaClass.simpleName
}

/** The tree of field names and aliases. */
@Component("categoryTreeKey")
class CategoryTreeKey : SingletonTreeKey<BaseFieldNode>()

@Component("userTreeKey")
class UserTreeKey : SingletonTreeKey<BaseFieldValue<XdUser>>()

/** The tree of "me" in the supported locales. */
@Component("myTreeKey")
class MyTreeKey : SingletonTreeKey<BaseFieldValue<XdUser>>()

@Component("userGroupTreeKey")
class UserGroupTreeKey : SingletonTreeKey<BaseFieldValue<XdUserGroup>>()

val userTreeKey = UserTreeKey()
val myTreeKey = MyTreeKey()
val userGroupTreeKey = UserGroupTreeKey()

/** Creates the tree of users: logins, full names and any word of them. */
@Component("userPrefixTreeCreator")
class UserPrefixTreeCreator {
    fun <T> createUserTree(): PrefixCollection<T> = prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTree())
}

/** The trees of dates and times and of named date periods, which the host's date parser fills. */
@Component("dateTimeTreeKey")
class DateTimeTreeKey : SingletonTreeKey<Any>()

@Component("datePeriodTreeKey")
class DatePeriodTreeKey : SingletonTreeKey<Any>()
