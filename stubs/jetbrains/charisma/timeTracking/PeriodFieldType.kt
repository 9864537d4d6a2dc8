// Stand-in for the host's period field type (bean "periodFieldType", type name "period", the time tracking's):
// org.joda.time.Period values on the module's simple-type base, stored as minutes (a week 7 days, a day 24 hours),
// written and read as "1w 2d 3h 30m". Its project fields are the module's PeriodProjectCustomField; time tracking
// is off, so a period value may always be edited. Searched and set by command through its own parser field and tree;
// over REST an issue's period value is that text (PeriodIssueCustomField; a number is taken as minutes).
package jetbrains.charisma.timeTracking

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.common.parser.CustomFieldKeyWordInstaller
import jetbrains.charisma.customfields.parser.CustomFieldInstaller
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField
import jetbrains.charisma.customfields.simple.common.getPeriodFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleFieldValueRenderer
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.charisma.customfields.simple.common.persistence.fieldPropertyName
import jetbrains.charisma.customfields.simple.period.PeriodProjectCustomFieldImpl
import jetbrains.charisma.customfields.simple.string.StringPrefixIterable
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.PropertyEqual
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.TreeKeyLocation
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder
import org.springframework.stereotype.Service
import javax.annotation.PostConstruct

@Service("periodFieldType")
class PeriodFieldType : SimpleCustomFieldType<Period>(), PeriodFieldTypeExt, jetbrains.charisma.customfields.common.PeriodFieldTypeExt {
    val periodTreeKey = object : PrefixIterableKey<PeriodFieldValue> {}

    @PostConstruct
    fun init() {
        name = "period"
        localizationId = "youtrack.customfieldtype.period"
    }

    override val valueClass: Class<*> = Period::class.java

    /** "1w 2d 3h 30m" (each part optional, in any order), or null. */
    override fun createValueFromString(value: String?): Period? {
        val text = value?.trim()?.takeIf { it.matches(Regex("(\\d+\\s*[wdhm]\\s*)+")) } ?: return null
        return Regex("(\\d+)\\s*([wdhm])").findAll(text).fold(Period.ZERO) { p, m ->
            val n = m.groupValues[1].toInt()
            when (m.groupValues[2]) { "w" -> p.plusWeeks(n); "d" -> p.plusDays(n); "h" -> p.plusHours(n); else -> p.plusMinutes(n) }
        }
    }

    override fun createStringFromValue(value: Period): String = FORMAT.print(value)

    override fun getValue(issue: Entity, prototype: Entity): Period? =
        (issue.getProperty(prototype.fieldPropertyName) as Int?)?.let { Period.minutes(it).normalizedStandard(PeriodType.forFields(FIELDS)) }

    override fun setValue(issue: Entity, prototype: Entity, value: Period?) {
        PrimitiveAssociationSemantics.set(issue, prototype.fieldPropertyName, value?.toStandardMinutes()?.minutes)
    }

    override fun canSetValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any?): Boolean =
        super.canSetValue(issue, prototype, value) && (value is Period || value == null && prototype.getProjectCustomField(issue.project)?.canBeEmpty == true)

    override fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: Period?): XdQuery<XdIssue> =
        issues.query(PropertyEqual(prototype.id, value?.toStandardMinutes()?.minutes))

    override fun getValueRenderer(nullValueText: String) = object : SimpleFieldValueRenderer(nullValueText) {
        override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel) = createStringFromValue(value as Period)
    }

    override fun createProjectCustomField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField =
        XdPeriodProjectCustomField.new { init(prototype, project) }

    override fun createInstaller(): CustomFieldInstaller = object : CustomFieldKeyWordInstaller<ParserPeriodField>(this@PeriodFieldType) {
        override fun toField(entity: XdCustomFieldPrototype) = ParserPeriodField(entity)
    }

    override fun install() {
        prefixTrees.putReadOnlyTree(periodTreeKey, object : StringPrefixIterable<PeriodFieldValue>() {
            override fun getValue(predicate: IPredicate?, s: String) = createValueFromString(s)?.let { PeriodFieldValue(it) }?.takeIf { predicate?.matches(it) ?: true }
        }, TreeKeyLocation.NONE, TreeKeyLocation.NONE, null)
        super.install()
    }

    // time tracking is off: users edit the values, none is kept by time tracking
    override fun isWriteAccessibleAccordingToTimeTracking(issue: Entity) = true

    override fun clearValuesSafe(issue: Entity) {}

    override fun getValueInMinutes(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype): Int? =
        getValue(issue.entity, prototype.entity)?.toStandardMinutes()?.minutes

    companion object {
        private val FIELDS = arrayOf(org.joda.time.DurationFieldType.weeks(), org.joda.time.DurationFieldType.days(),
            org.joda.time.DurationFieldType.hours(), org.joda.time.DurationFieldType.minutes())
        private val FORMAT = PeriodFormatterBuilder().appendWeeks().appendSuffix("w").appendSeparator(" ").appendDays().appendSuffix("d")
            .appendSeparator(" ").appendHours().appendSuffix("h").appendSeparator(" ").appendMinutes().appendSuffix("m").toFormatter()
    }
}

/** The module's legacy class of period project fields (PeriodProjectCustomFieldImpl: edits allowed by time tracking). */
class XdPeriodProjectCustomField(entity: Entity) : XdSimpleProjectCustomField(entity) {
    companion object : XdLegacyEntityType<PeriodProjectCustomFieldImpl, XdPeriodProjectCustomField>()
}

/** A period in a query or command. */
class PeriodFieldValue(value: Period) : SimpleIssueFieldValue<Period>(value, getPeriodFieldType().createStringFromValue(value), "", 0), ICommandExecutorFactory

/** A period field in queries and commands: its values are read by the period tree. */
class ParserPeriodField(prototype: XdCustomFieldPrototype) : CategorizedCustomField(prototype) {
    private val type get() = getPeriodFieldType() as PeriodFieldType

    override fun getTreeKeys(ctx: IContext) = listOf(type.periodTreeKey)

    override fun getCustomFieldType() = type

    override fun findKeyWord(it: Any?, grouping: DateGrouping?): IFieldValue<*> = PeriodFieldValue(it as Period)

    override fun acceptsFieldValue(context: IContext, requestor: IContext.Activity, projects: Iterable<XdProject>, fieldValue: IFieldValue<*>) =
        fieldValue is PeriodFieldValue || super.acceptsFieldValue(context, requestor, projects, fieldValue)

    override fun filter(fieldValue: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
        if (fieldValue is PeriodFieldValue) type.filterIssues(XdIssue.all(), prototype, fieldValue.fieldValue as Period) else super.filter(fieldValue, context, me)

    override fun matchesIssue(issue: XdIssue, fieldValue: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? =
        if (fieldValue is PeriodFieldValue) type.getValue(issue.entity, prototype.entity)?.toStandardMinutes() == (fieldValue.fieldValue as Period).toStandardMinutes()
        else super.matchesIssue(issue, fieldValue, context, me)
}

/** An issue's period field over REST: the value is its text ("1w 2d"); a text or a number of minutes is taken. */
open class PeriodIssueCustomField(issue: Issue? = null, pcf: ProjectCustomField? = null) : SimpleIssueCustomField(issue, pcf) {
    override var value: Any?
        get() = super.value.let { if (it is Period) getPeriodFieldType().createStringFromValue(it) else it }
        set(value) {
            super.value = when (value) {
                is String -> getPeriodFieldType().createValueFromString(value) ?: value
                is Number -> Period.minutes(value.toInt())
                else -> value
            }
        }
}
