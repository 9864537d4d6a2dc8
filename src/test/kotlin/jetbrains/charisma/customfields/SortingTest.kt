/*
 * Checks the order in which bundles return their elements. A versions bundle is sorted under two
 * sorting properties given in turn, and a user bundle is sorted by full name. Versions are created
 * one per transaction, with release dates 1, 3 and 2. The order is read in a fresh transaction
 * after each change of sorting.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdBundleSorting
import jetbrains.charisma.customfields.persistence.fields.XdBundleSortingProperty
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.toList
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SortingTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    @Test
    fun `versions sort by semantic version or release date, users by name`() {
        val (versions, users) = MemStore.transactional {
            val project = newProject("SORT")
            val versions = newField(project, singleVersionFieldType, "Sort versions").bundle as XdProjectVersionsBundle
            val users = newField(project, singleUserFieldType, "Sort users") as XdUserProjectCustomField
            listOf("sort-zed" to "Zed", "sort-amy" to "Amy").forEach { (login, name) -> users.bundle.individuals.add(XdUser.findOrCreate(login, name)) }
            versions to users
        }
        // The dates are chosen so that date order (1.10, 1.2, 1.9) differs from semantic order
        // (1.2, 1.9, 1.10).
        listOf("1.10" to 1L, "1.9" to 3L, "1.2" to 2L).forEach { (name, date) ->
            MemStore.transactional { (versions.createElement(name) as XdProjectVersion).releaseDate = date }
        }
        fun names() = MemStore.transactional { versions.sortedElements.toList().map { it.name } }
        // SEM_VER puts 1.9 before 1.10, although 1.10 comes first when the names are compared as
        // text.
        MemStore.transactional { versions.sorting = XdBundleSorting.new { property = XdBundleSortingProperty.SEM_VER } }
        assertEquals(listOf("1.2", "1.9", "1.10"), names())
        // The existing sorting entity is changed in place; sorted by date, 1 is 1.10, 2 is 1.2 and
        // 3 is 1.9.
        MemStore.transactional { versions.sorting!!.property = XdBundleSortingProperty.RELEASE_DATE }
        assertEquals(listOf("1.10", "1.2", "1.9"), names())
        // Users come back ordered by full name, Amy before Zed, even though Zed was added first.
        MemStore.transactional { assertEquals(listOf("Amy", "Zed"), users.bundle.getSortedUsers().toList().map { it.fullName }) }
    }
}
