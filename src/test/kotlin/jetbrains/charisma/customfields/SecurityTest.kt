/*
 * Checks which project fields a user may read or update. The answer depends on a field's private
 * flag and on the groups that the field is visible to or updatable by. It also checks that user
 * bundles and column visibility reach the security caches and the visible-fields provider. Data is
 * committed in one transaction, and the checks then run as the user through principalManager.runAs
 * in later ones. Group membership is then changed and the same checks are repeated, to show that
 * the answers follow it.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.plugin.VisibleFieldProviderImpl
import jetbrains.charisma.customfields.security.allCustomFieldsCache
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.charisma.service.userProfileService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Security.CustomFieldsAccess
import jetbrains.youtrack.core.security.principalManager
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SecurityTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    @Test
    fun `a user reads and updates public fields only, and only those his groups are let to`() {
        val user = MemStore.transactional { XdUser.findOrCreate("sec-user", "Sec User") }
        val (fields, team, issue) = MemStore.transactional {
            val project = newProject("SEC")
            val team = XdUserGroup.new { name = "sec-team" }
            // Four string fields are keyed by short names, and those keys stand for the fields in
            // the sets compared below.
            val fields = listOf("public", "private", "team only", "team updates").associateWith { newField(project, getStringFieldType(), "Sec $it") }
            fields.getValue("private").isPrivate = true
            fields.getValue("team only").visibleTo = team
            // Before the user joins the team, a field updatable by that team is expected to be
            // readable by the user but not updatable.
            fields.getValue("team updates").updatableBy = team
            Triple(fields, team, newIssue(project))
        }
        // Returns the keys of the fields for which isAccessible says yes, checked while running as
        // the user.
        fun allowed(operation: Operation) = MemStore.transactional {
            principalManager.runAs(user) { fields.filterValues { it.isAccessible(operation, user) }.keys }
        }
        assertEquals(setOf("public", "team updates"), allowed(Operation.READ))
        assertEquals(setOf("public"), allowed(Operation.UPDATE))
        MemStore.transactional {
            principalManager.runAs(user) {
                // The list may hold fields of other projects, so only this test's fields are kept
                // before being compared with the readable set found above.
                val readable = customFieldsSecurity.getPermittedProjectCustomFields(user, CustomFieldsAccess.SORTED_READ).toList()
                assertEquals(setOf("public", "team updates"), fields.filterValues { it in readable }.keys)
                // The guest may not update even the public field on the issue, while root may read
                // the private one.
                assertFalse(fields.getValue("public").isAccessibleInIssue(Operation.UPDATE, issue, XdUser.guest))
                assertTrue(fields.getValue("private").isAccessibleInIssue(Operation.READ, issue, root))
            }
        }
        // Once the user joins the team, the team-only and team-updatable fields become updatable
        // as well.
        MemStore.transactional { team.users.add(user) }
        assertEquals(setOf("public", "team only", "team updates"), allowed(Operation.UPDATE))
    }

    @Test
    fun `with Hub on, the fields a user may read come from the Hub's permission cache and follow his teams`() {
        val user = MemStore.transactional { XdUser.findOrCreate("sech-user", "Sech User") }
        val (field, team) = MemStore.transactional {
            val team = XdUserGroup.new { name = "sech-team" }
            newField(newProject("SECH"), getStringFieldType(), "Sech team only").also { it.visibleTo = team } to team
        }
        fun readable() = MemStore.transactional {
            principalManager.runAs(user) { field in customFieldsSecurity.getPermittedProjectCustomFields(user, CustomFieldsAccess.SORTED_READ).toList() }
        }
        // The hub.enabled system property is process-wide, so it is set only for this test and
        // cleared in finally.
        System.setProperty("hub.enabled", "true")
        try {
            assertFalse(readable())
            // The field must become readable on the very next call after the user joins the team,
            // with no other step in between.
            MemStore.transactional { team.users.add(user) }
            assertTrue(readable())
        } finally {
            System.clearProperty("hub.enabled")
        }
    }

    @Test
    fun `a user shows and hides fields in his issue list`() = MemStore.transactional {
        // The provider is looked up by bean name and cast to the implementation class.
        val provider = ServiceLocator.getBean("visibleFieldsProvider") as VisibleFieldProviderImpl
        val user = XdUser.findOrCreate("sec-viewer", "Sec Viewer").also { userProfileService.getSearchRequest(it) }
        val column = getStringFieldType().findOrCreatePrototype("Sec column")
        // A field with defaultVisibility shows until a user hides it: root, who changed nothing,
        // still sees it, while the viewer who hid it does not.
        val usual = getStringFieldType().findOrCreatePrototype("Sec usual column").apply { defaultVisibility = true }
        provider.setFieldVisible(user, column.entity, true)
        provider.setFieldVisible(user, usual.entity, false)
        assertTrue(provider.isFieldVisible(user, column.entity))
        assertFalse(provider.isFieldVisible(user, usual.entity))
        assertTrue(provider.isFieldVisible(root, usual.entity))
    }

    @Test
    fun `the fields cache follows the users put in user bundles`() {
        val (bundle, user) = MemStore.transactional {
            (newField(newProject("SECB"), singleUserFieldType, "Secb owner") as XdUserProjectCustomField).bundle to XdUser.findOrCreate("secb-user", "Secb")
        }
        // The cache is asked in separate transactions before and after the user is added to the
        // bundle, so it must pick up the committed change.
        MemStore.transactional { assertFalse(allCustomFieldsCache.isUserInAnyBundle(user)) }
        MemStore.transactional { bundle.individuals.add(user) }
        MemStore.transactional { assertTrue(allCustomFieldsCache.isUserInAnyBundle(user)) }
    }
}
