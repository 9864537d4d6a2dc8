// Stand-in for the host's events that reach the module (the issue tracker's server is absent): what the host does
// when an administrator merges a user, removes a group, changes a group's members, clones a project, changes the
// server's locale, asks for usage statistics or exports issues; and Hub project teams; a field's name checked when
// the field is created or renamed. Each function calls the
// module's beans (through the start's Spring context) where the host would; the caller runs it in a transaction.
package jetbrains.charisma.host

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.installation.localizationService
import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.charisma.statistics.StatisticsCommonParamsProvider
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.customfields.NameValidationService
import jetbrains.youtrack.api.customfields.TranslatableBundleValuesProvider
import jetbrains.exodus.database.TransientEntity
import jetbrains.charisma.search.QueryEngine
import jetbrains.charisma.watchfolder.XdSavedQuery
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.api.ring.HubProjectTeamListener
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.misc.CustomFieldsExporterFactory
import jetbrains.youtrack.persistent.ProjectCloneHandler
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.leader
import jetbrains.youtrack.persistent.listeners.GlobalXdListener
import kotlinx.dnq.query.toList
import org.joda.time.Instant
import org.springframework.stereotype.Component
import java.util.Locale

private fun <T> beans(type: Class<T>): Collection<T> = ServiceLocator.getContext().getBeansOfType(type).values

/** [from] is merged into [into]: the handlers move what refers to [from], then [from] is deleted. */
fun mergeUser(from: XdUser, into: XdUser) {
    beans(UserMergeHandler::class.java).sortedByDescending { it.priority }.forEach { it.userMerged(from, into) }
    // the host's own part: issues and projects pass to the user merged into
    XdIssue.all().toList().forEach { if (it.reporter == from) it.reporter = into; if (it.updatedBy == from) it.updatedBy = into }
    XdProject.all().toList().forEach { if (it.leader == from) it.leader = into }
    from.delete()
}

/** [group] is removed: the handlers hand what refers to it to the all-users group, then it is deleted. */
fun removeGroup(group: XdUserGroup) {
    val successor = XdUserGroup.all().toList().firstOrNull { it.allUsersGroup }
        ?: XdUserGroup.new { name = XdUserGroup.ALL_USERS_GROUP_NAME; allUsersGroup = true }
    beans(UserGroupMergeHandler::class.java).forEach { it.groupDeleted(group, successor) }
    group.delete()
}

/** The members of [group] become [users] (the module's group listener hears the change). */
fun setGroupUsers(group: XdUserGroup, users: List<XdUser>) {
    group.users.toList().filter { it !in users }.forEach { group.users.remove(it) }
    users.filter { it !in group.users.toList() }.forEach { group.users.add(it) }
}

/** A new project named [name] ([shortName]) led by [source]'s leader; the clone handlers copy [source] into it. */
fun cloneProject(source: XdProject, name: String, shortName: String): XdProject {
    val target = XdProject.new { this.name = name; this.shortName = shortName; leader = source.leader }
    beans(ProjectCloneHandler::class.java).sortedBy { it.prerequisites }.forEach { it.clone(source, target) }
    return target
}

/** The server's locale becomes [locale]: the translators run, then the value keywords are installed anew. */
fun changeLocale(locale: Locale) {
    val from = localizer.serverLocale
    // saved searches first, while the trees still hold the names and values of the old locale
    val enums = beans(TranslatableBundleValuesProvider::class.java).flatMap { it.values }
    XdSavedQuery.all().toList().forEach { it.query = QueryEngine.translate(it.query, from, locale, enums) }
    localizationService.changeLocale(locale)
    XdApplicationMetaData.get().localeTag = locale.toLanguageTag()
    singleUserFieldType.installInLocale(from, locale)
    singleVersionFieldType.installInLocale(from, locale)
    singleStateFieldType.installInLocale(from, locale)
}

/** The usage counters of all providers. */
fun statistics(): Map<String, Int> = beans(StatisticsCommonParamsProvider::class.java).fold(sortedMapOf()) { all, p -> all.apply { putAll(p.intParams) } }

/** The issues found by [query] that the user may read: its words that name a project (short name or name) keep the
 *  issues of those projects, the rest goes to the query engine (blank: all issues). */
fun issuesOf(query: String): List<XdIssue> {
    val all = XdProject.all().toList()
    val (named, rest) = query.split(' ').filter { it.isNotBlank() }
        .map { word -> word to all.firstOrNull { word.trim(',').let { w -> it.shortName.equals(w, true) || it.name.equals(w, true) } } }
        .partition { it.second != null }
    val projects = named.map { it.second }
    return QueryEngine.search(rest.joinToString(" ") { it.first }).filter { issue ->
        (projects.isEmpty() || issue.project in projects) && !issue.isDraft
    }
}

/** [issues] as CSV: the issue's id, then the field columns the exporter gives. */
fun exportIssues(issues: List<XdIssue>): String {
    val exporter = ServiceLocator.getBean<CustomFieldsExporterFactory>("customFieldsExporterFactory").createExporter(issues)
    val csv = CsvWriter()
    csv.writeString("Issue")
    exporter.writeHeader(csv)
    issues.forEach { issue ->
        csv.endRow()
        csv.writeString(issue.key)
        exporter.writeValues(issue, csv)
    }
    return csv.endRow().toString()
}

private class CsvWriter : DataExportWriter {
    private val text = StringBuilder()
    private var row = mutableListOf<String>()

    override fun writeString(value: String?) {
        row += value ?: ""
    }

    override fun writeInteger(value: Int?) = writeString(value?.toString())
    override fun writeFloat(value: Float?) = writeString(value?.toString())
    override fun writeDate(value: Long?) = writeString(value?.let { Instant(it).toString() })
    override fun writeEmptyValue() = writeString(null)

    fun endRow() = apply {
        text.append(row.joinToString(",") { if (it.any { c -> c in ",\"\n" }) "\"" + it.replace("\"", "\"\"") + "\"" else it }).append('\n')
        row = mutableListOf()
    }

    override fun toString() = text.toString()
}

/** With Hub on, a new project gets a team (a user group) in Hub, and Hub tells the team listeners. */
@Component
class HubProjectTeams : GlobalXdListener<XdProject>() {
    override fun addedSync(added: XdProject) {
        if (!ringConfig.isEnabled) return
        val team = XdUserGroup.new { name = "${added.name} Team" }
        ringTeamApi.setProjectTeam(added.entity, team.entity)
        beans(HubProjectTeamListener::class.java).forEach { it.hubTeamCreated(team.entity) }
    }
}

/** A field created, renamed or given other aliases: the host has the module check the name before the store's constraints. */
@Component
class FieldNameCheck : GlobalXdListener<XdCustomFieldPrototype>() {
    private val names get() = ServiceLocator.getBean<NameValidationService>("nameValidationService")

    override fun addedSyncBeforeConstraints(added: XdCustomFieldPrototype) = names.checkName(added.entity)

    override fun updatedSyncBeforeConstraints(old: XdCustomFieldPrototype, current: XdCustomFieldPrototype) {
        if (listOf("name", "localizedName", "aliases").any { EntityOperations.hasChanges(current.entity as TransientEntity, it) }) names.checkName(current.entity)
    }
}
