// Stand-in for the host's query-language fields (jetbrains.charisma.keyword): user fields, the predefined
// fields of the issue ("reported by", "updated by", "voted by" ...) with their registry, the open range value "*"
// and the service that finds the query values of users.
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.myTreeKey
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.additionalTreeKeysProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey

/** A field whose values are users: "me", the users, the groups and the field's empty value. */
interface IUserField : IField {
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> =
        listOf(myTreeKey, userTreeKey, userGroupTreeKey, ServiceLocator.getBean("emptyCustomFieldTreeKey") as PrefixIterableKey<*>)

    override fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = listOf(myTreeKey, userTreeKey)
}

/** A field of every issue that is not a custom field; its values are in its own trees and in those that the
 *  `FieldTreeKeyExtender` beans add for it. */
open class PredefinedField(override val presentation: String, private val treeKeys: List<PrefixIterableKey<*>>) : BaseField() {
    override val isAggregateable get() = false
    override val isDefaultAscSorting get() = true
    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = (treeKeys + additionalTreeKeysProvider.getTreeKeys(this, ctx)).distinct()
    override fun getUniqueId() = presentation
}

/** A predefined field as offered to filter-building clients. */
open class PredefinedFilterField(baseField: IField?) : FilterField(baseField)

/** Finds predefined fields by name (in any case). */
class PredefinedFieldService(fields: List<IField>) {
    private val byName = fields.associateBy { it.presentation.lowercase() }

    fun isPredefinedFieldName(name: String?): Boolean = name != null && name.lowercase() in byName

    fun findPredefinedField(name: String): IField? = byName[name.lowercase()]

    val fields: Collection<IField> get() = byName.values
}

val predefinedFieldBy: BaseField = PredefinedField("reported by", listOf(userGroupTreeKey))
val predefinedFieldUpdatedBy: IField = PredefinedField("updated by", listOf(userGroupTreeKey))
val predefinedFieldVotedBy: IField = PredefinedField("voted by", listOf(userGroupTreeKey))
val predefinedFieldCommentedBy: BaseField = PredefinedField("commented by", listOf(userGroupTreeKey))
val predefinedFieldVisibleTo: IField = PredefinedField("visible to", listOf(userGroupTreeKey, userTreeKey))
val predefinedFieldMentions: IField = PredefinedField("mentions", listOf(userGroupTreeKey))
val predefinedFieldReactionFrom: IField = PredefinedField("reaction from", listOf(userGroupTreeKey))
val predefinedFieldStar: IField = PredefinedField("star", listOf(myTreeKey, userTreeKey))

val predefinedFieldService = PredefinedFieldService(listOf(predefinedFieldBy, predefinedFieldUpdatedBy, predefinedFieldVotedBy,
    predefinedFieldCommentedBy, predefinedFieldVisibleTo, predefinedFieldMentions, predefinedFieldReactionFrom, predefinedFieldStar))

/** The bound "*" of an open range ("Estimation: * .. 5"). */
open class OpenRangeFieldValue(name: String = "*") : BaseFieldValue<Any?>(null, name, null, 0)

/** Finds the query values of users; the module implements it (bean "userFieldService"). */
interface UserFieldService {
    fun findMeFieldValue(): IFieldValue<*>?
    fun findUserFieldValue(user: XdUser): IFieldValue<*>?
}

val userFieldService: UserFieldService
    get() = ServiceLocator.getBean("userFieldService") as UserFieldService
