/*
 * Tests field-based conditions on project custom fields in the in-memory store, where a field is
 * shown only while another single-enum field holds one of the condition's values. Each test builds
 * its fixture in one MemStore transaction and returns the entities so that later transactions can
 * use them. Visibility changes, cleared values and refused writes are each checked in a
 * transaction of their own. The conditional helper makes the usual pair, a "kind" field with Bug
 * and Task and a string field shown only for Bug. Two tests go through that helper, and one sets
 * the condition on a field it already holds a value for.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.common.ConverterCheckers
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConditionsTest {
    @BeforeAll
    fun startProgram() {
        // The property is read only so that the server exists before any test runs; its value is
        // unused.
        TestProgram.server
    }

    /** "Kind" (Bug, Task) and a field [name] of [project] shown only for bugs. */
    private fun conditional(project: XdProject, name: String): Pair<XdProjectCustomField, XdProjectCustomField> {
        // Each test passes its own name prefix, so the fields of different tests get distinct
        // names.
        val kind = newField(project, singleEnumFieldType, "$name kind", "Bug", "Task")
        val shown = newField(project, getStringFieldType(), name)
        // The condition's value set holds only "Bug", so the string field is visible exactly while
        // kind is Bug; the cast is there because the condition's field must be a bundle field.
        shown.condition = XdFieldBasedCondition.new { field = kind as XdBundleProjectCustomField; values.add(kind.value("Bug")) }
        return kind to shown
    }

    @Test
    fun `a conditional field is shown, cleared when hidden and refused while hidden`() {
        // Issue and fields are handed out of the transaction as a Triple so that the following
        // transactions can work on the same entities.
        val (issue, kind, repro) = MemStore.transactional {
            val project = newProject("COND")
            val (kind, repro) = conditional(project, "Cond repro")
            val issue = newIssue(project)
            // Values are set through the prototype, not the project field. Kind is Bug here, so
            // the string written next is allowed.
            kind.prototype.setValue(issue, kind.value("Bug"))
            repro.setValueString(issue, "steps")
            assertTrue(repro.isVisibleInIssue(issue))
            Triple(issue, kind, repro)
        }
        MemStore.transactional {
            // Switching kind to Task makes the condition false while repro still holds "steps".
            kind.prototype.setValue(issue, kind.value("Task"))
            // Within the same transaction the field reports that it is about to become hidden.
            assertTrue(repro.becomesInvisibleInIssue(issue))
        }
        // In a later transaction repro's value is null and the field is hidden.
        MemStore.transactional { assertNull(repro.prototype.getValue(issue)); assertFalse(repro.isVisibleInIssue(issue)) }
        // Writing to the field while it is hidden fails, and the ConstraintsValidationException
        // comes out of the transactional block.
        assertThrows(ConstraintsValidationException::class.java) { MemStore.transactional { repro.setValueString(issue, "again") } }
    }

    @Test
    fun `a condition can't rest on a conditional field, and applying a condition clears hidden values`() {
        // Kind is Task and extra already holds "x" before any condition exists, so applying a
        // condition later has a value to clear.
        val (issue, kind, extra) = MemStore.transactional {
            val project = newProject("CONDB")
            val kind = newField(project, singleEnumFieldType, "Condb kind", "Bug", "Task")
            val issue = newIssue(project)
            kind.prototype.setValue(issue, kind.value("Task"))
            val extra = newField(project, singleEnumFieldType, "Condb extra", "x")
            extra.prototype.setValue(issue, extra.value("x"))
            Triple(issue, kind, extra)
        }
        // Only "Bug" satisfies the new condition and kind is Task. Setting it does not by itself
        // clear extra, which the check at 286 relies on.
        MemStore.transactional { extra.condition = XdFieldBasedCondition.new { field = kind as XdBundleProjectCustomField; values.add(kind.value("Bug")) } }
        assertThrows(ConstraintsValidationException::class.java) {
            // Extra is now conditional, so a condition that rests on it is refused when the
            // transaction ends.
            MemStore.transactional { newField(kind.project, getStringFieldType(), "Condb dependent").condition = XdFieldBasedCondition.new { field = extra as XdBundleProjectCustomField } }
        }
        // The hidden value is still there until the condition is applied.
        MemStore.transactional { assertEquals("x", extra.getValueString(issue)) }
        // Applying the condition clears extra's value in issues where the condition is false, and
        // records that it was applied.
        MemStore.transactional { extra.condition!!.applyCondition() }
        MemStore.transactional {
            assertNull(extra.prototype.getValue(issue))
            assertTrue(extra.condition!!.conditionApplied)
        }
    }

    @Test
    fun `a field that conditions depend on can't become multi-valued`() {
        // Only the controlling field is kept; its conditional string field stays in the store and
        // keeps the dependency.
        val kind = MemStore.transactional { conditional(newProject("CONDC"), "Condc repro").first }
        // The checkers bean is looked up by name. Every checker is run, so assertThrows passes as
        // soon as any one of them refuses the conversion.
        val checkers = ServiceLocator.getBean("convertersCheckers") as ConverterCheckers
        assertThrows(Exception::class.java) {
            MemStore.transactional { checkers.checkers.forEach { it.assertCanConvert(kind.prototype, multiEnumFieldType) } }
        }
    }
}
