/*
 * Writes the custom field values of a set of issues as export columns. The constructor runs once,
 * inside the current transaction, and finds which field prototypes the logged-in user may read in
 * the issues' projects, ordered by ordinal. writeHeader writes one column title per prototype.
 * writeValues writes one cell per prototype for an issue, in the same order, so header and rows
 * line up. A cell stays empty where the issue's project has no readable field for that column.
 */
package jetbrains.charisma.customfields.export

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.query.QueryEngine
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.reports.DataExportWriter
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine
import jetbrains.youtrack.core.persistent.YouTrackQueryEngine.SingleValueGetter
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.util.asIterable
import jetbrains.youtrack.misc.CustomFieldsExporter
import kotlinx.dnq.toXd
import org.apache.commons.lang.StringUtils

class CustomFieldsExporterImpl(issues: Iterable<XdIssue>) : CustomFieldsExporter {
    /**
     * Column order for both the header and the rows.
     */
    private val prototypes: MutableList<XdCustomFieldPrototype> = mutableListOf()
    /**
     * For each project, maps a prototype to the project field the user may read; unreadable fields
     * are absent.
     */
    private val projectToField: MutableMap<XdProject, MutableMap<XdCustomFieldPrototype, XdProjectCustomField>> = mutableMapOf()

    init {
        // The cast requires the current session to be a persistent store transaction.
        val txn = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction
        val store = txn.store
        val tsn = DnqUtils.getCurrentTransientSession()
        val queryEngine = ServiceLocator.getBean("queryEngine") as QueryEngine
        val orCreateCachedInstance = (queryEngine as YouTrackQueryEngine).allIssues.getOrCreateCachedInstance(txn)
        // maps an issue id to its project id without loading the issue
        val issue2project = orCreateCachedInstance as SingleValueGetter
        val mentionedProjects = hashSetOf<XdProject>()
        for (issue in issues) {
            // Issues with no project id are skipped, and the set removes repeat projects.
            val project = issue2project.getValue(issue.entityId)
            if (project != null) {
                val persistentEntity = store.getEntity(project)
                // The store entity is wrapped in the current transient session before it becomes
                // an XdProject.
                mentionedProjects.add(XdProject(tsn.newEntity(persistentEntity as Entity) as Entity))
            }
        }
        val me: XdUser = xdLoggedInUser
        // Caches the projects readable per permission name, so fields that share a read permission
        // cost one security lookup.
        val accessToProject: MutableMap<String, Set<XdProject>> = hashMapOf()
        val accessiblePrototypes = hashSetOf<XdCustomFieldPrototype>()
        for (project in mentionedProjects) {
            val myFields = mutableMapOf<XdCustomFieldPrototype, XdProjectCustomField>()
            projectToField[project] = myFields

            // A field is kept only when this project is among the projects the user can access
            // under that field's read permission.
            for (field in project.fields.asIterable().filter { getOrPutAccessibleProjects(accessToProject, it.readPermissionName, me).contains(project) }) {
                myFields[field.prototype] = field
                accessiblePrototypes.add(field.prototype)
            }
        }
        // Prototypes readable in any of the projects form the union of columns, sorted by ordinal.
        prototypes.addAll(accessiblePrototypes.sortedBy { it.ordinal })
    }

    override fun writeHeader(writer: DataExportWriter) {
        prototypes.forEach({
            writer.writeString(it.presentation)
        })
    }

    override fun writeValues(issue: XdIssue, writer: DataExportWriter) {
        prototypes.forEach {
            // An issue whose project was not among the constructor's issues gets an empty cell in
            // every column.
            val field = getProjectField(issue.project, it)
            if (field == null) {
                writer.writeEmptyValue()
            } else {
                writeCustomFieldValue(field, issue, writer)
            }
        }
    }

    private fun writeCustomFieldValue(field: XdProjectCustomField, issue: XdIssue, writer: DataExportWriter) {
        val prototype = field.prototype
        val valueType = prototype.type.getValueType()
        val fieldValue = prototype.getValue(issue)
        // The safe casts give null when the value has a different type, and that null is passed to
        // the writer.
        when (valueType) {
            "int" -> writer.writeInteger(fieldValue as? Int)
            "float" -> writer.writeFloat(fieldValue as? Float)
            "dateTime", "instant" -> writer.writeDate(fieldValue as? Long)
            "Period" -> {
                // The raw rendering decides the cell: for example "90" is written as the integer
                // 90, "?" as an empty cell, and any other text as a string.
                val value = field.valueRenderer.render(fieldValue, DetalizationLevel.RAW)
                if (StringUtils.isNumeric(value)) {
                    writer.writeInteger(value.toInt())
                } else if ("?" == value) {
                    writer.writeEmptyValue()
                } else {
                    writer.writeString(value)
                }
            }
            else -> writer.writeString(field.valueRenderer.render(fieldValue, DetalizationLevel.RAW))
        }
    }

    /**
     * On the first call for a permission name, the name is turned into a Permission with valueOf,
     * which throws for an unknown name. The projects found are then stored in the map.
     */
    private fun getOrPutAccessibleProjects(accessToProject: MutableMap<String, Set<XdProject>>, readPermissionName: String, me: XdUser): Set<XdProject> {
        val r = accessToProject[readPermissionName]
        return if (r != null) {
            r
        } else {
            val set: Set<XdProject> = security.getProjectsUnordered(me.entity, Permission.valueOf(readPermissionName), false).map { it.toXd<XdProject>() }.toSet()
            accessToProject.put(readPermissionName, set)
            set
        }
    }

    /**
     * Returns null when the project was not mapped or the prototype is not readable there.
     */
    private fun getProjectField(project: XdProject, prototype: XdCustomFieldPrototype): XdProjectCustomField? {
        return projectToField[project]?.get(prototype)
    }
}
