/*
 * Checks what the module supplies on its own, in a running test program with its in-memory store:
 * auto-attached project fields, a versions bundle for each project, a saved search, localized
 * field names and supplied filters. Data is created in one MemStore.transactional block and read
 * back in a later one. The class keeps one instance for all tests, so the BeforeAll method can set
 * up the program once before any test runs.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.predefined.PredefinedNamesProvider
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.charisma.customfields.predefined.getIssueFixVersions
import jetbrains.charisma.customfields.predefined.getIssueState
import jetbrains.charisma.persistence.customfields.AutoAttachHandler
import jetbrains.charisma.watchfolder.XdSavedQuery
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.config.SuppliedFiltersProvider
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.util.Locale

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SuppliedTest {
    @BeforeAll
    fun startProgram() {
        // The value is discarded; the property is read only for the effect of accessing it before
        // the first test.
        TestProgram.server
    }

    @Test
    fun `a new project gets the auto-attached fields, its own empty versions bundle and its lead's unassigned search`() {
        // Both projects are made in one transaction, and the Pair is destructured into first and
        // second.
        val (first, second) = MemStore.transactional { newProject("SUPA") to newProject("SUPB") }
        MemStore.transactional {
            assertNotNull(getIssueAssignee().getProjectField(first))
            assertNotNull(getIssueState().getProjectField(first))
            // The two !! make the test fail at once if a project lacks its Fix versions field or
            // that field has no bundle.
            val bundles = listOf(first, second).map { getIssueFixVersions().getProjectField(it)!!.bundle!! }
            assertNotEquals(bundles[0], bundles[1])
            // The bundle name starts with the project's short name and ": ", so its first six
            // characters are exactly "SUPA: ".
            assertEquals("SUPA: ", bundles[0].name.take(6))
            val search = XdSavedQuery.all().asSequence().firstOrNull { it.name == "Unassigned in SUPA" }
            // The comparison with true also fails cleanly when no search was found, and the query
            // is passed as the failure message.
            assertTrue(search?.query?.startsWith("project: SUPA Assignee:") == true, search?.query)
        }
        val handler = ServiceLocator.getBean("autoAttachHandler") as AutoAttachHandler
        // While the handler ignores this thread, a new project still gets Assignee but not State;
        // the finally block removes the ignore so later work on the same thread is not affected.
        handler.ignoreThread()
        try {
            val bare = MemStore.transactional { newProject("SUPC") }
            MemStore.transactional {
                assertNotNull(getIssueAssignee().getProjectField(bare))
                assertNull(getIssueState().getProjectField(bare))
            }
        } finally {
            handler.removeIgnoreThread()
        }
    }

    @Test
    fun `without a field named Assignee no other user field is taken for the assignee`() {
        // error() throws IllegalStateException with the prototype name that getIssueAssignee sees,
        // which carries that value out of the transaction; with the user field taken instead, the
        // message would be "assignee: SUP reviewer".
        val undone = assertThrows(IllegalStateException::class.java) {
            MemStore.transactional {
                XdCustomFieldPrototype.findPrototype("Assignee")!!.delete()
                singleUserFieldType.findOrCreatePrototype("SUP reviewer")
                error("assignee: ${getIssueAssignee().prototypeNullable?.name}")
            }
        }
        assertEquals("assignee: null", undone.message)
    }

    @Test
    fun `the supplied fields have localized names and the module's messages have texts`() {
        val names = ServiceLocator.getBean(PredefinedNamesProvider::class.java).predefinedQueries
        // Each supplied field name maps to its localized name, and in this setup both are the
        // same.
        assertEquals(mapOf("Type" to "Type", "Priority" to "Priority", "Assignee" to "Assignee", "State" to "State"), names)
        assertEquals("Resolved", Localization.resolved(Locale.ENGLISH))
        val filters = ServiceLocator.getBean("suppliedFiltersProvider") as SuppliedFiltersProvider
        // Only Assignee, Priority and State come back as filters, and the list is compared in this
        // order.
        assertEquals(listOf("Assignee", "Priority", "State"), MemStore.transactional { filters.getSuppliedFilters(null).map { it.presentation } })
    }
}
