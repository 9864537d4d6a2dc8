/*
 * Resolves users to parser field values for user-typed custom fields by looking up keyword entries
 * in the shared prefix trees. A single user is matched, in order, against the current-user
 * keyword, the empty value, its own login keyword and then fallbacks for system and taboo-named
 * users. The list method orders values as the current user first, then the empty value, then other
 * users sorted by full name. Two helpers read the avatar URL or Ring ID from a value that holds an
 * XdUser.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.keyword.UserFieldService
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.parser.MyTreeKey
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.charisma.ring.ringDataStore
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.persistent.avatarUrl
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("userFieldService")
class UserFieldServiceImpl : UserFieldService {

    @Autowired
    lateinit var userTreeKey: UserTreeKey

    @Autowired
    lateinit var myTreeKey: MyTreeKey

    /**
     * Runs the lookup in the server locale and attaches it to the logged-in user, or to the guest
     * when nobody is logged in.
     */
    override fun findMeFieldValue(): IFieldValue<*>? {
        return localizer.doInServerLocale {
            findKeyWord(
                    prefixTrees, IMyFieldValue::class.java, singleUserFieldType.getMeInLocale(),
                    myTreeKey, (loggedInUserOrNull ?: userService.guest).toXd<XdUser>()
            )
        }
    }

    override fun findUserFieldValue(user: XdUser): IFieldValue<*>? {
        return findKeyWord(prefixTrees, UserFieldValue::class.java, user.login, userTreeKey, user)
    }

    /**
     * A system user with no keyword gets a fresh UserFieldValue with 0, a taboo login gets its
     * special value, and any other unmatched user throws.
     */
    fun findUserFieldValue(me: XdUser, value: XdUser?): IFieldValue<*>? {
        if (me == value) {
            return findMeFieldValue()
        }

        if (value == null) {
            return findEmptyUserField()
        }

        val field = findUserFieldValue(value)

        if (field != null) {
            return field
        }

        if (value.isSystem) {
            return UserFieldValue(value, 0)
        }

        if (userFields.isUserTabooName(value.login.toLowerCase())) {
            return userFields.getUserValueForTabooName(value)
        }

        throw IllegalArgumentException("Can't find value for user $value")
    }

    /**
     * Unlike the two-argument overload, users without a login keyword are silently dropped by
     * mapNotNull. Example: users {me, Bob, Alice} with useMeValue and hasEmpty set give [me
     * keyword, empty, Alice, Bob] when Alice's full name sorts first.
     */
    fun findUserFieldValues(me: XdUser, useMeValue: Boolean, hasEmpty: Boolean, nonEmptyUsers: XdQuery<XdUser>): Iterable<IFieldValue<*>> {
        val hasMe = nonEmptyUsers.contains(me)

        val others = if (hasMe) nonEmptyUsers.exclude(me) else nonEmptyUsers
        val meValue = if (hasMe) {
            if (useMeValue) {
                userFieldService.findMeFieldValue()
            } else {
                userFieldService.findUserFieldValue(me)
            }
        } else {
            null
        }
        // The empty keyword may be missing from the trees, so a null lookup yields an empty list.
        val emptyValue = if (hasEmpty) listOf(findEmptyUserField()).filterNotNull() else listOf()
        val result = emptyValue + others.sortedBy(XdUser::fullName).asIterable().mapNotNull { findUserFieldValue(it) }
        if (meValue != null) {
            return listOf(meValue) + result
        } else {
            return result
        }
    }

    private fun findEmptyUserField(): IFieldValue<*>? {
        return EmptyUserFieldValue.findKeyWord(prefixTrees)
    }

    fun getNoUserDescription(): String {
        return EmptyUserFieldValue.noUserDescription
    }

    fun getAvatarUrl(value: IFieldValue<*>): String? {
        // Any exception while reading the value gives null, the same as a value that holds no
        // XdUser.
        return runCatching {
            when (val id = value.fieldValue) {
                is XdUser -> id.avatarUrl
                else -> null
            }
        }.getOrNull()
    }

    fun getUserRingId(value: IFieldValue<*>): String? {
        return runCatching {
            when (val id = value.fieldValue) {
                is XdUser -> ringDataStore.getUserRingId(id)
                else -> null
            }
        }.getOrNull()
    }
}
