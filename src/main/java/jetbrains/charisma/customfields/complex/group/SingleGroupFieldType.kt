/*
 * Defines the custom field type whose value is at most one user group, kept as a single link named
 * by the prototype's id. init must run before install, because it creates the extra keyword
 * installer that install later fills. install first registers a wildcard prefix tree under
 * userGroupTreeKey. It then feeds every existing group to that installer, which was built with the
 * same key, and only then runs the base install. Reads, writes, filtering and selection all go
 * through the same link name.
 */
package jetbrains.charisma.customfields.complex.group

import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics

import javax.annotation.PostConstruct

import jetbrains.charisma.customfields.complex.common.SingleValueTypeUtil
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.complex.group.parser.GroupFieldValue
import jetbrains.charisma.customfields.complex.group.parser.ParserSingleGroupField
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.UserGroupTreeKey
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.XdSpaceSeparatedInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.service.userFields
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.db.util.toXdEntity

import kotlinx.dnq.toXd
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("singleGroupFieldType")
class SingleGroupFieldType(@Autowired val userGroupTreeKey: UserGroupTreeKey) : GroupFieldType<Entity>() {
    /**
     * Assigned only in init, so calling install before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var additionalInstaller: XdEntityKeywordInstaller<in XdUserGroup, *>

    @PostConstruct
    fun init() {
        setName("group[1]")
        setLocalizationId("youtrack.customfieldtype.singlegroup")
        // The installer must exist before listen subscribes it to group events.
        additionalInstaller = createAdditionalInstaller()
        additionalInstaller.listen()
    }

    override fun createInstaller(): CustomFieldInstaller {
        return object : CustomFieldKeyWordInstaller<ParserSingleGroupField>(this@SingleGroupFieldType) {
            override fun toField(entity: XdCustomFieldPrototype): ParserSingleGroupField {
                return ParserSingleGroupField(entity)
            }
        }
    }

    override fun install() {
        // The tree is registered before any group is installed, so the installer keyed by
        // userGroupTreeKey has a tree to fill.
        prefixTrees.putTree(userGroupTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(
                        prefixIterableFactory.createPrefixTree()), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
        // Every existing group is loaded up front; later changes reach the installer through the
        // listener set up in init.
        additionalInstaller.install(XdUserGroup.all().asIterable())
        super.install()
    }

    /**
     * A null value matches issues with no group linked under this field.
     */
    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Entity?): XdQuery<XdIssue> {
        val id = prototype.id
        return issues.query(LinkEqual(id, value))
    }

    override fun getValues(issue: Entity, prototype: Entity): Iterable<Any> {
        val value = getValue(issue, prototype)
        // Wraps the single link as a list of zero or one element, matching the multi-value
        // interface.
        return if (value == null) listOf() else listOf(value)
    }

    override fun getValue(issue: Entity, prototype: Entity): Entity? {
        return issue.getLink(prototype.toXd<XdCustomFieldPrototype>().id)
    }

    override fun setValues(issue: Entity, prototype: Entity, values: Iterable<Any?>?) {
        // Only the first element is used, so [groupA, groupB] stores groupA. An empty or null list
        // passes null, and a non-Entity first element fails the cast.
        setValue(issue, prototype, values?.firstOrNull() as Entity?)
    }

    override fun setValue(issue: Entity, prototype: Entity, value: Entity?) {
        val id = prototype.toXd<XdCustomFieldPrototype>().id
        // The prototype id serves as the link name on both association ends, with the issue as the
        // many side.
        UndirectedAssociationSemantics.setManyToOne(value, id, id, issue)
    }

    override fun isMultiValue(): Boolean {
        return false
    }

    override fun selectValues(issues: Iterable<Entity>, prototype: Entity): Iterable<Entity> {
        // Collects the distinct groups across issues, so issues linked to A, A and B give A and B.
        return issues.asQuery(XdIssue)
                .mapDistinct(prototype.toXd<XdCustomFieldPrototype>().id, XdUserGroup)
                .entityIterable
    }

    /**
     * The base check must pass first. After that, any user group is accepted, any other non-null
     * value is rejected, and null depends on canBeEmpty. A field not attached to the project
     * rejects null.
     */
    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean {
        if (super.canSetValue(issue, prototype, value)) {
            if (value?.toXdEntity() is XdUserGroup) {
                return true
            }
            if (value != null) {
                return false
            }
            return prototype.getProjectCustomField(issue.project)?.canBeEmpty ?: false
        }
        return false
    }

    override fun addValue(issue: Entity, prototype: Entity, value: Any) {
        SingleValueTypeUtil.addValue(issue, prototype, value)
    }

    override fun removeValue(issue: Entity, prototype: Entity, value: Any) {
        SingleValueTypeUtil.removeValue(issue, prototype, value)
    }

    /**
     * Builds the extra keyword installer, which offers each group by its name and wraps a match
     * together with its start offset in a GroupFieldValue.
     */
    private fun createAdditionalInstaller(): XdEntityKeywordInstaller<XdUserGroup, *> {
        return object : XdSpaceSeparatedInstaller<XdUserGroup>(userGroupTreeKey) {
            override fun getOption(entity: XdUserGroup): String {
                return entity.name
            }

            override fun createFieldValue(entity: XdUserGroup, matchingStart: Int): BaseFieldValue<XdUserGroup> {
                return GroupFieldValue(entity, matchingStart)
            }

            override fun listen() {
                // Subscribes to XdUserGroup events through the shared multiplexer, so group
                // changes reach this installer.
                this@SingleGroupFieldType.eventsMultiplexer.addListener(XdUserGroup, this)
            }

            override fun isTabooWord(key: String?): Boolean {
                // A non-empty key is taboo if its lowercase form is a reserved user name. Null and
                // empty keys, like all others, also fall back to the base rule.
                return (key != null && key.isNotEmpty() && userFields.isUserTabooName(key.toLowerCase())) || super.isTabooWord(key)
            }
        }
    }
}
