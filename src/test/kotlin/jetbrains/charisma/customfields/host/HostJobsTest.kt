/*
 * Checks the jobs the host runs on its own events against one shared in-memory store, reached
 * through the server that TestProgram starts. Most steps run in their own MemStore.transactional
 * block, so a change is committed before the next block reads it. Migration tests first clear a
 * refactoring's applied mark, then write data in the old shape and call applyRefactorings. Other
 * tests change entities and then read the outcome: audit lines in KSecurityLogging, Hub teams
 * through ringTeamApi, saved queries, or field values after ConsistencyJobs.await has let
 * background work finish.
 */
package jetbrains.charisma.customfields.host

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.TestProgram
import jetbrains.charisma.customfields.api.backgroundColor
import jetbrains.charisma.customfields.api.createBundle
import jetbrains.charisma.customfields.api.getValuePresentation
import jetbrains.charisma.customfields.api.isArchived
import jetbrains.charisma.customfields.api.isReleased
import jetbrains.charisma.customfields.api.name
import jetbrains.charisma.customfields.api.setArchived
import jetbrains.charisma.customfields.api.setReleased
import jetbrains.charisma.customfields.api.values
import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdEnumFieldsBundle
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.customfields.refactoring.RefactoringClearLocalizedNameInDefaultLocale
import jetbrains.charisma.customfields.refactoring.RefactoringFixSameOrdinalsOnBundleElements
import jetbrains.charisma.customfields.refactoring.RefactoringRemoveReadOnlyFields
import jetbrains.charisma.customfields.refactoring.RefactoringResetConditionAppliedInStates
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.charisma.host.ConsistencyJobs
import jetbrains.charisma.main.applyRefactorings
import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.charisma.service.userProfileService
import jetbrains.charisma.watchfolder.XdSavedQuery
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.customfields.ring.AssigneeFieldLocator
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.leader
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import kotlinx.dnq.toXd
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The module's jobs that the host starts on its own events: migrations, audit, Hub teams, saved searches, workflows. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class HostJobsTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    /**
     * Looks the root user up again on every call, so the caller's current transaction reads it;
     * the !! fails at once if root is missing.
     */
    private fun root() = XdUser.findUser(XdUser.ROOT_LOGIN)!!
    /**
     * Uses the short name as the display name too, and makes root the leader unless another lead
     * is passed.
     */
    private fun project(shortName: String, lead: XdUser = root()) = XdProject.new { name = shortName; this.shortName = shortName; leader = lead }
    /**
     * Every issue made here gets number 1 in its project, and root as both reporter and last
     * updater.
     */
    private fun issue(p: XdProject) = XdIssue.new { project = p; reporter = root(); updatedBy = root(); numberInProject = 1 }

    @Test
    fun `the start's migrations change a store written before them, once`() {
        val readOnly = RefactoringRemoveReadOnlyFields()
        val (prototype, bundle) = MemStore.transactional {
            val meta = XdApplicationMetaData.get().entity
            // Removing the applied marks of these three refactorings makes the next
            // applyRefactorings run them again, as on a store written before they existed.
            listOf(readOnly, RefactoringFixSameOrdinalsOnBundleElements(), RefactoringClearLocalizedNameInDefaultLocale()).forEach { PrimitiveAssociationSemantics.set(meta, XdRefactoring.appliedMark(it.name), null) }
            getStringFieldType().findOrCreatePrototype("Migrated note") to XdEnumFieldsBundle.new { name = "Migrated sizes" }
        }
        // Gives the prototype the old read-only type name and a localized name, which is the data
        // the migrations are expected to repair.
        MemStore.transactional { prototype.typeName = readOnly.readonlyName; prototype.localizedName = "Note migrated" }
        // Sorted, so the check does not depend on the order in which the bundle lists its
        // children.
        fun ordinals() = MemStore.transactional { bundle.children.toList().map { it.ordinal }.sorted() }
        MemStore.transactional { listOf("S", "M", "L").forEach { bundle.createElement(it) } }
        // Sets all three elements to the same ordinal, which is the case
        // RefactoringFixSameOrdinalsOnBundleElements renumbers.
        MemStore.transactional { bundle.children.toList().forEach { it.ordinal = 0 } }
        // The read-only type is mapped back to the string field type and the localized name is
        // cleared. The ordinals become 0, 1 and 2.
        applyRefactorings()
        MemStore.transactional {
            assertEquals(getStringFieldType(), prototype.type)
            assertNull(prototype.localizedName)
        }
        assertEquals(listOf(0, 1, 2), ordinals())
        // Duplicates are made again, but the first run set the marks, so the second run leaves
        // them as 0, 0, 0.
        MemStore.transactional { bundle.children.toList().forEach { it.ordinal = 0 } }
        applyRefactorings()
        assertEquals(listOf(0, 0, 0), ordinals())
    }

    @Test
    fun `the start's migration marks conditions unapplied where a project has more than one conditional state field`() {
        val reset = RefactoringResetConditionAppliedInStates()
        // Creates one enum "Reset kind" field and one issue in the project. For each name it adds
        // a state field whose condition is kind = Bug, and it returns those state fields in order.
        fun conditionalStates(p: XdProject, vararg names: String) = singleEnumFieldType.findOrCreatePrototype("Reset kind").let { kind ->
            val kindField = singleEnumFieldType.getProjectCustomField(p, kind) as XdBundleProjectCustomField
            issue(p)
            names.map { name ->
                singleStateFieldType.getProjectCustomField(p, singleStateFieldType.findOrCreatePrototype(name)).also {
                    it.condition = XdFieldBasedCondition.new { field = kindField; values.add(kindField.bundle.findOrCreateElement("Bug")) }
                }
            }
        }
        // RESET2 gets two conditional state fields and RESET1 gets one. The three fields are split
        // into the first two and the last.
        val (two, one) = MemStore.transactional {
            PrimitiveAssociationSemantics.set(XdApplicationMetaData.get().entity, XdRefactoring.appliedMark(reset.name), null)
            conditionalStates(project("RESET2"), "Reset flow", "Reset review") + conditionalStates(project("RESET1"), "Reset flow")
        }.let { it.take(2) to it.last() }
        // Starts with every condition marked applied, so a change can only come from the
        // migration.
        MemStore.transactional { (two + one).forEach { it.condition!!.conditionApplied = true } }
        applyRefactorings()
        MemStore.transactional {
            // Expected [false, false, true]: both fields of the project with two conditional state
            // fields are reset, and the single one in RESET1 keeps its mark.
            assertEquals(listOf(false, false, true), (two + one).map { it.condition!!.conditionApplied })
        }
    }

    @Test
    fun `field, bundle and defaults changes leave security audit lines`() {
        // Only the lines written after this count are checked, because the log is shared with the
        // other tests.
        val before = KSecurityLogging.lines.size
        val prototype = MemStore.transactional { getStringFieldType().findOrCreatePrototype("Audited") }
        MemStore.transactional { prototype.name = "Audited renamed" }
        MemStore.transactional { XdEnumFieldsBundle.new { name = "Audited bundle" } }
        MemStore.transactional { singleEnumFieldType.findOrCreatePrototype("Audited kind") }
        // The lines from the four transactions above: create, rename, new bundle, and the defaults
        // of a new enum prototype.
        val lines = KSecurityLogging.lines.drop(before)
        assertTrue(lines.any { it.startsWith("field Audited") && it.endsWith(" created") }, lines.toString())
        assertTrue(lines.any { it.startsWith("field Audited") && it.contains("renamed to Audited renamed") }, lines.toString())
        // An empty bundle is logged with its value list as "[]".
        assertTrue(lines.contains("Bundle with name: Audited bundle created with values []"), lines.toString())
        assertTrue(lines.any { it.startsWith("for field Audited kind") }, lines.toString())
    }

    @Test
    fun `with Hub on, a new project's team joins the bundle of the project's assignee field`() {
        // Hub is switched on only while the project is created. The finally block clears the
        // property even on failure, so later projects, NOHUB among them, are made with Hub off.
        System.setProperty("hub.enabled", "true")
        val project = try {
            MemStore.transactional { project("HUBT") }
        } finally {
            System.clearProperty("hub.enabled")
        }
        MemStore.transactional {
            val team = ringTeamApi.getProjectTeam(project.entity)!!.toXd<XdUserGroup>()
            val locator = ServiceLocator.getBean<AssigneeFieldLocator>("assigneeFieldLocator")
            val bundle = locator.getAssigneeFieldBundle(project.entity)!!.toXd<XdUsersBundle>()
            // the project's Assignee field, attached to a new project with a bundle of its own
            assertEquals("HUBT Assignee", bundle.name)
            assertTrue(bundle.groups.contains(team))
            // NOHUB is created after the property was cleared, so no team is made for it.
            assertNull(ringTeamApi.getProjectTeam(project("NOHUB").entity))
        }
    }

    @Test
    fun `a project lead's saved search of unassigned issues follows the project's renaming and removal (with its issues)`() {
        val lead = MemStore.transactional { XdUser.findOrCreate("savedLead", "Saved Lead") }
        // Keeps only the saved queries owned by the lead's search-request profile, and reads them
        // in a fresh transaction each call.
        fun queries() = MemStore.transactional {
            val own = userProfileService.getSearchRequest(lead)
            XdSavedQuery.all().toList().filter { it.owner == own }.map { it.query }
        }
        val project = MemStore.transactional {
            // Attaching the Assignee prototype and adding an issue makes the lead's
            // unassigned-issues search appear.
            project("SAVED", lead).also { XdCustomFieldPrototype.findPrototype("Assignee")!!.findOrCreateProjectCustomField(it); issue(it) }
        }
        // The trailing space in the prefix makes this check match only the short name SAVED.
        // single() fails unless there is exactly one query.
        assertTrue(queries().single().startsWith("project: SAVED "), queries().toString())
        MemStore.transactional { project.shortName = "SAVEDX" }
        assertTrue(queries().single().startsWith("project: SAVEDX "), queries().toString())
        // Deleting the project, with its issue, also removes the saved query, so the list becomes
        // empty.
        MemStore.transactional { project.delete() }
        assertEquals(emptyList<String>(), queries())
    }

    @Test
    fun `a field detached from a project loses its values, unless no user is logged in`() {
        val (project, prototype, issue) = MemStore.transactional {
            val p = project("DETACH")
            val prototype = getStringFieldType().findOrCreatePrototype("Detached note")
            getStringFieldType().getProjectCustomField(p, prototype)
            val issue = issue(p)
            prototype.setValue(issue, "kept")
            Triple(p, prototype, issue)
        }
        // Deletes the field's attachment to the project, then waits for ConsistencyJobs, so the
        // value check sees the finished background work.
        fun detach() {
            MemStore.transactional { getStringFieldType().getProjectCustomField(project, prototype).delete() }
            ConsistencyJobs.await()
        }
        // No user is logged in here, so the detached field keeps its value "kept".
        detach()
        // Attaches the field again, so the second detach has something to delete.
        MemStore.transactional { getStringFieldType().getProjectCustomField(project, prototype) }
        MemStore.transactional { assertEquals("kept", prototype.getValue(issue)) }
        // The same detach run as root clears the issue's value.
        principalManager.runAs(MemStore.transactional { root() }) { detach() }
        MemStore.transactional { assertNull(prototype.getValue(issue)) }
    }

    @Test
    fun `a workflow reads and changes fields and values through the workflow API`() {
        MemStore.transactional {
            val p = project("WFAPI")
            val prototype = singleEnumFieldType.findOrCreatePrototype("Workflow kind")
            assertEquals(prototype, XdCustomFieldPrototype.findPrototype("Workflow kind"))
            val field = prototype.findOrCreateProjectCustomField(p) as XdBundleProjectCustomField
            field.bundle = XdEnumFieldsBundle.new { name = "Workflow kinds" }
            val bug = field.bundle.findOrCreateElement("Bug") as XdEnumField
            // Surrounding spaces in the name are ignored, and the existing element is returned
            // instead of a new one.
            assertEquals(bug, field.bundle.findOrCreateElement(" Bug "))
            assertEquals(listOf("Bug"), field.values.map { it.name })
            assertEquals("Workflow kind", field.name)
            val issue = issue(p)
            prototype.setValue(issue, bug)
            assertEquals("Bug", field.getValuePresentation(issue))
            bug.colorIndex = 3
            // colorIndex 3 resolves to the background of pallet entry 3.
            assertEquals(IndexedPallet.getByIndex(3).bg, bug.backgroundColor)
            bug.setArchived(true)
            assertTrue(bug.isArchived)

            val version = XdProjectVersionsBundle.new { name = "Workflow versions" }.createElement("1.0")
            version.setReleased(true)
            assertTrue(version.isReleased)

            val users = singleUserFieldType.getProjectCustomField(p, singleUserFieldType.findOrCreatePrototype("Workflow owner")) as XdUserProjectCustomField
            val bundle = users.createBundle("Workflow owners")
            bundle.individuals.add(root())
            assertEquals(bundle, users.bundle)
            // Flushed so that values, read afterward in this same transaction, sees root added to
            // the bundle.
            MemStore.flush()
            assertEquals(listOf(XdUser.ROOT_LOGIN), users.values.map { it.login })
        }
    }
}
