/*
 * Adds a single-user custom field type to the query parser and to issue storage. Spring calls init
 * after injection, which builds the two prefix-tree installers. install then uses them to register
 * the user and "me"/"my" trees, every user, and the "no user" and "unvoted" entries. Each issue
 * holds at most one user, stored as a link named by the prototype id. The read, write and filter
 * methods all go through that link. installInLocale can be called again later to swap the
 * "me"/"my" aliases when the application locale changes.
 */
package jetbrains.charisma.customfields.complex.user

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import java.util.Locale
import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.SingleValueTypeUtil
import jetbrains.charisma.customfields.complex.user.parser.EmptyUserFieldValue
import jetbrains.charisma.customfields.complex.user.parser.MyFieldValue
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.MyTreeKey
import jetbrains.charisma.parser.UserPrefixTreeCreator
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.util.toXdEntity
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.mapDistinct
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleUserFieldType")
class SingleUserFieldType : UserFieldType<Entity>() {

    /**
     * Names are stored in lower case and checked by isUserTabooName. The set starts with two fixed
     * entries and grows each time extendTabooUserNames runs, but it never shrinks.
     */
    private val forbiddenUserNames: HashSet<String> = hashSetOf("no user", "unvoted")
    private lateinit var userInstaller: XdEntityKeywordInstaller<in XdUser, BaseFieldValue<XdUser>>
    private lateinit var additionalInstaller: PrefixTreeInstaller<in BaseFieldValue<XdUser>, BaseFieldValue<XdUser>>

    @Autowired
    lateinit var userTreeKey: UserTreeKey

    @Autowired
    lateinit var myTreeKey: MyTreeKey

    @Autowired
    lateinit var userPrefixTreeCreator: UserPrefixTreeCreator

    @PostConstruct
    fun init() {
        name = "user[1]"
        localizationId = "youtrack.customfieldtype.singleuser"
        additionalInstaller = PrefixTreeInstaller<BaseFieldValue<XdUser>, BaseFieldValue<XdUser>>(userTreeKey)
        userInstaller = createUserInstaller()
        userInstaller.listen()

    }

    override fun createInstaller(): CustomFieldInstaller {
        return createInstaller(false) as CustomFieldInstaller
    }

    /**
     * The taboo names are extended first. Both trees are put into prefixTrees before any user or
     * alias is added under their keys. The "unvoted" entry reuses the "no user" value as its
     * second argument and carries predefinedFieldVotedBy.
     */
    override fun install() {
        extendTabooUserNames()
        prefixTrees.putTree(userTreeKey, userPrefixTreeCreator.createUserTree(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
        prefixTrees.putTree(myTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
        userInstaller.install(XdUser.allUsers.asIterable())
        installInLocale(XdApplicationMetaData.locale, XdApplicationMetaData.locale)
        val noUser = EmptyUserFieldValue(EmptyUserFieldValue.noUserDescription, null, null)
        additionalInstaller.add(userTreeKey, EmptyUserFieldValue.noUserDescription, noUser)
        additionalInstaller.add(userTreeKey, EmptyUserFieldValue.unvotedName, EmptyUserFieldValue(EmptyUserFieldValue.unvotedName, noUser, predefinedFieldVotedBy))
        super.install()
    }

    // "me"/"my" aliases of every supported locale may not be used as user names
    private fun extendTabooUserNames() {
        // For each supported locale this takes the split "my" names plus the "me" name,
        // lower-cases them and adds them to the taboo set.
        forbiddenUserNames.addAll(localizer.supportedLocales.flatMap { entry -> getMeAndMyInLocale(entry.locale).map { it.toLowerCase() } })
    }

    fun isUserTabooName(name: String): Boolean = forbiddenUserNames.contains(name.toLowerCase())

    /**
     * If the locale changed, aliases of the old locale and the default locale are removed first,
     * matched by name through createPredicate. All new-locale aliases share one filterCreator
     * built from that locale's "me" name. Default-locale aliases are added with the flag false
     * unless the new locale is the default. During install, current and new are the same locale,
     * so nothing is removed.
     */
    fun installInLocale(currentLocale: Locale, newLocale: Locale) {
        if (newLocale != currentLocale) {
            for (variant in (getMeAndMyInLocale(currentLocale) + getMeAndMyInLocale(LocaleUtil.DEFAULT_LOCALE)).distinct()) {
                additionalInstaller.remove(myTreeKey, variant, createPredicate(variant))
            }
        }
        val filterCreator = MyFieldValue(getMeInLocale(newLocale), null, true)
        for (variant in getMeAndMyInLocale(newLocale)) {
            additionalInstaller.add(myTreeKey, variant, MyFieldValue(variant, filterCreator, true))
        }
        if (LocaleUtil.DEFAULT_LOCALE != newLocale) {
            for (variant in getMeAndMyInLocale(LocaleUtil.DEFAULT_LOCALE)) {
                additionalInstaller.add(myTreeKey, variant, MyFieldValue(variant, filterCreator, false))
            }
        }
    }

    /**
     * The localized "my" text is split on commas and the "me" name is appended. Duplicates are
     * then dropped, so with "a,b" and "a" the result is [a, b].
     */
    private fun getMeAndMyInLocale(locale: Locale): Iterable<String> = (Localization.myName(locale).split(MY_SEPARATOR) + getMeInLocale(locale)).distinct()

    fun getMeInLocale(locale: Locale = localizer.locale): String = Localization.meName(locale)


    /**
     * The prototype id names the link, so this returns null when the issue has no user set for
     * this field.
     */
    override fun getValue(issue: Entity, prototype: Entity): Entity? = issue.getLink(prototype.toXd<XdCustomFieldPrototype>().id)

    /**
     * This returns a list of zero or one element, matching isMultiValue being false.
     */
    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any> = getValue(issue, prototype)?.let { listOf(it) } ?: emptyList()

    override fun setValue(issue: Entity, prototype: Entity, value: Entity?) {
        val prototypeId = prototype.toXd<XdCustomFieldPrototype>().id
        UndirectedAssociationSemantics.setManyToOne(value, prototypeId, prototypeId, issue)
    }

    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any>?) {
        // Only the first element is kept. A null or empty iterable passes null to setValue.
        setValue(issue, prototype, values?.firstOrNull() as Entity?)
    }

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Entity?): XdQuery<XdIssue> {
        return filter(issues, prototype, value?.toXd<XdUser>())
    }

    override fun selectValues(issues: XdQuery<XdIssue>, prototype: XdAbstractCustomFieldPrototype): XdQuery<XdUser> {
        // The prototype id is used as the link to follow, so each user referenced by any matching
        // issue appears once.
        return issues.mapDistinct(prototype.id, XdUser)
    }

    override fun isMultiValue(): Boolean = false

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (!super.canSetValue(issue, prototype, value)) {
            return false
        }
        // A missing project field makes the whole expression null, so the "== true" turns it into
        // false. A null value is allowed only if the field can be empty. Otherwise the value must
        // be an XdUser in the field's bundle.
        return (prototype.getProjectCustomField(issue.project) as XdUserProjectCustomField?)?.let { field ->
            if (value == null) field.canBeEmpty else value.toXdEntity().let { it is XdUser && field.bundle.users.contains(it) }
        } == true
    }

    override fun addValue(issue: Entity, prototype: Entity, value: Any) {
        // This delegates to the shared single-value helper, and removeValue does the same.
        SingleValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun removeValue(issue: Entity, prototype: Entity, value: Any) {
        SingleValueTypeUtil.removeValue(issue, prototype, value)
    }

    private fun createUserInstaller(): XdEntityKeywordInstaller<XdUser, BaseFieldValue<XdUser>> = SingleUserFieldTypeCreateUserInstallerClosure(this, userTreeKey)

    companion object {
        private const val MY_SEPARATOR = ","
        // This matches only MyFieldValue entries whose name equals the alias. installInLocale uses
        // it to remove exactly that alias from the myTreeKey tree.
        fun createPredicate(alias: String): IPredicate = IPredicate { value -> (value as? MyFieldValue)?.name == alias }
    }
}
