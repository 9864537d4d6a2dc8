/*
 * Builds the projects, issues and fields that the tests share. Root leads every project and
 * reports every issue. Each issue is numbered one past its project's current issue count. A field
 * is made by finding or creating a prototype of the given type and attaching it to the project,
 * which gives a project field.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.plugin.XdCustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.leader
import kotlinx.dnq.query.size

// Shared set-up of the tests: call inside MemStore.transactional {}.
val root: XdUser get() = XdUser.findUser(XdUser.ROOT_LOGIN)!!

fun newProject(shortName: String): XdProject = XdProject.new { name = shortName; this.shortName = shortName; leader = root }

/**
 * numberInProject is the current count plus one: if a project already holds two issues, the new
 * one gets number 3.
 */
fun newIssue(project: XdProject, draft: Boolean = false): XdIssue = XdIssue.new {
    this.project = project; reporter = root; updatedBy = root; numberInProject = project.issues.size() + 1; isDraft = draft
}

/** The project field of a new prototype [name] of [type] in [project]; a bundle field gets [values] in its bundle. */
fun newField(project: XdProject, type: XdCustomFieldType<*>, name: String, vararg values: String): XdProjectCustomField =
    type.getProjectCustomField(project, type.findOrCreatePrototype(name)).also { field ->
        values.forEach { (field as XdBundleProjectCustomField).bundle.findOrCreateElement(it) }
    }

/**
 * Finds or creates the element [name] in the field's bundle, so a second call with the same name
 * gives the same element; a field that is not a bundle field fails the cast with
 * ClassCastException.
 */
fun XdProjectCustomField.value(name: String): XdField = (this as XdBundleProjectCustomField).bundle.findOrCreateElement(name)

