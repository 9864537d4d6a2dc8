/*
 * Checks how project fields store issue values, parse them from strings and render them back.
 * Several field kinds are covered: enums, users, groups, versions, builds, owned fields and simple
 * numbers and text. The first two tests build their data and assert in one transaction. The move,
 * required-field and resolved tests spread their steps over several transactions, so each change
 * is committed before the next check reads it.
 */
package jetbrains.charisma.customfields

import jetbrains.charisma.customfields.complex.build.singleBuildFieldType
import jetbrains.charisma.customfields.complex.enumeration.multiEnumFieldType
import jetbrains.charisma.customfields.complex.enumeration.singleEnumFieldType
import jetbrains.charisma.customfields.complex.group.multiGroupFieldType
import jetbrains.charisma.customfields.complex.ownedField.multiOwnedFieldType
import jetbrains.charisma.customfields.complex.state.singleStateFieldType
import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.charisma.customfields.simple.common.getFloatFieldType
import jetbrains.charisma.customfields.simple.common.getIntegerFieldType
import jetbrains.charisma.customfields.simple.common.getStringFieldType
import jetbrains.charisma.workflow.exceptions.FieldRequiredException
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.store.MemStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class IssueValuesTest {
    @BeforeAll
    fun startProgram() {
        TestProgram.server
    }

    @Test
    fun `bundle, user and group fields keep an issue's values, one or many`() = MemStore.transactional {
        val project = newProject("VAL")
        val issue = newIssue(project)
        val labels = newField(project, multiEnumFieldType, "Val labels", "red", "green")
        labels.prototype.addValue(issue, labels.value("red"))
        labels.prototype.addValue(issue, labels.value("green"))
        // Adding red and green and then removing red leaves one value, and getValuesString gives
        // the names as a list.
        labels.prototype.removeValue(issue, labels.value("red"))
        assertEquals(listOf("green"), labels.getValuesString(issue))

        val owner = newField(project, singleUserFieldType, "Val owner") as XdUserProjectCustomField
        val ann = XdUser.findOrCreate("val-ann", "Ann")
        // The user is placed among the bundle's individuals before being set as the field's value.
        owner.bundle.individuals.add(ann)
        owner.prototype.setValue(issue, ann)
        assertEquals(ann, owner.prototype.getValue(issue))

        val teams = newField(project, multiGroupFieldType, "Val teams")
        val devs = XdUserGroup.new { name = "val-devs" }
        teams.prototype.addValue(issue, devs)
        assertEquals(listOf(devs), teams.prototype.getValues(issue).toList())

        val versions = newField(project, multiVersionFieldType, "Val versions", "1.0", "2.0")
        versions.setValuesString(issue, listOf("1.0", "2.0"))
        // The versions are compared as sets, so the check does not depend on the order in which
        // they come back.
        assertEquals(setOf("1.0", "2.0"), versions.getValuesString(issue).toSet())

        // newField creates build 101 in the bundle, and setValueString then names that existing
        // element.
        val build = newField(project, singleBuildFieldType, "Val build", "101")
        build.setValueString(issue, "101")
        assertEquals("101", build.getValueString(issue))
        val parts = newField(project, multiOwnedFieldType, "Val parts", "UI", "Core")
        parts.setValuesString(issue, listOf("UI"))
        assertEquals(listOf("UI"), parts.getValuesString(issue))
    }

    @Test
    fun `values are parsed from strings and rendered back, unknown values are refused`() = MemStore.transactional {
        val project = newProject("STR")
        val issue = newIssue(project)
        val priority = newField(project, singleEnumFieldType, "Str priority", "High", "Low")
        priority.setValueString(issue, "Low")
        assertEquals("Low", priority.getValueString(issue))
        // canSetValueString checks a name against the bundle: High is in it, and Urgent is not.
        assertTrue(priority.canSetValueString("High"))
        assertFalse(priority.canSetValueString("Urgent"))

        val count = newField(project, getIntegerFieldType(), "Str count")
        count.setValueString(issue, "7")
        // The integer field stores the parsed Int 7 and renders it back as the string "7".
        assertEquals(7, count.prototype.getValue(issue))
        assertEquals("7", count.getValueString(issue))

        val ratio = newField(project, getFloatFieldType(), "Str ratio")
        ratio.setValueString(issue, "1.5")
        // The float is read through the prototype and rendered by createStringFromValue; the !!
        // fails the test if no value was stored.
        assertEquals("1.5", ratio.createStringFromValue(ratio.prototype.getValue(issue)!!))

        val empty = newField(project, getStringFieldType(), "Str note")
        empty.nullValueText = "Nothing"
        // The renderer shows the field's nullValueText when the value is null.
        assertEquals("Nothing", empty.valueRenderer.render(null))

        val tags = newField(project, multiEnumFieldType, "Str tags", "A", "B")
        tags.setValuesString(issue, listOf("A", "B"))
        // Several values are rendered joined by a comma and a space, here in the order A, B.
        assertEquals("A, B", tags.valueRenderer.render(tags.prototype.getValue(issue)))
    }

    @Test
    fun `an issue moved to another project keeps the values of shared fields and loses the others`() {
        // The source project, both fields and the issue's values are committed here, before the
        // move in the next transaction.
        val (issue, kind, note) = MemStore.transactional {
            val from = newProject("MOVA")
            val kind = newField(from, singleEnumFieldType, "Move kind", "Bug")
            val note = newField(from, getStringFieldType(), "Move note")
            val issue = newIssue(from)
            kind.prototype.setValue(issue, kind.value("Bug"))
            note.setValueString(issue, "hello")
            Triple(issue, kind, note)
        }
        MemStore.transactional {
            val to = newProject("MOVB")
            // Attaching the same prototype to the target project makes kind a field that both
            // projects share; note stays only in the source project.
            kind.prototype.type.getProjectCustomField(to, kind.prototype)
            (kind.prototype.getProjectCustomField(to)!!).value("Bug")
            // Reassigning the project is the move itself; the checks that follow expect Bug to be
            // kept and the note's value to be gone.
            issue.project = to
        }
        MemStore.transactional {
            // The field is looked up through the issue's new project, so the value is read from
            // the target project's field.
            assertEquals("Bug", kind.prototype.getProjectCustomField(issue.project)!!.getValueString(issue))
            assertNull(note.prototype.getValue(issue))
        }
    }

    @Test
    fun `a field that may not be empty can't be cleared, and a draft can't be reported without it`() {
        val (issue, draft, size) = MemStore.transactional {
            val project = newProject("REQ")
            val size = newField(project, singleEnumFieldType, "Req size", "S", "M")
            val issue = newIssue(project)
            // S is set before canBeEmpty is turned off, so the reported issue already has a value
            // when the rule starts to apply.
            size.prototype.setValue(issue, size.value("S"))
            size.canBeEmpty = false
            Triple(issue, newIssue(project, draft = true), size)
        }
        // Each assertThrows wraps a whole transaction, so the exception may come from the call or
        // from the commit; the final check shows the issue still holds S.
        assertThrows(FieldRequiredException::class.java) { MemStore.transactional { size.prototype.setValue(issue, null) } }
        // Reporting the draft while it has no size is refused in the same way.
        assertThrows(FieldRequiredException::class.java) { MemStore.transactional { draft.isDraft = false } }
        MemStore.transactional {
            // Once the draft has a value, the same change to isDraft goes through.
            size.prototype.setValue(draft, size.value("M"))
            draft.isDraft = false
        }
        MemStore.transactional { assertEquals("S", size.getValueString(issue)) }
    }

    @Test
    fun `an issue is resolved while its state is resolved, also when a state becomes resolved`() {
        // the issue comes after the project: a field that may not be empty (the supplied State) fills issues there when added
        val state = MemStore.transactional {
            // Done is marked as resolved in the same transaction that creates the field; Open
            // starts as unresolved.
            newField(newProject("RES"), singleStateFieldType, "Res state", "Open", "Done").also { (it.value("Done") as XdState).isResolved = true }
        }
        val issue = MemStore.transactional { newIssue(state.project) }
        // Each call reads issue.resolved in a fresh transaction, so it sees what the last commit
        // left.
        fun resolved() = MemStore.transactional { issue.resolved }
        MemStore.transactional { state.prototype.setValue(issue, state.value("Done")) }
        // resolved is a nullable value, not a flag: non-null means resolved and null means not.
        assertNotNull(resolved())
        MemStore.transactional { state.prototype.setValue(issue, state.value("Open")) }
        assertNull(resolved())
        // Only the state itself changes here, not the issue, yet the issue holding Open is
        // expected to become resolved.
        MemStore.transactional { (state.value("Open") as XdState).isResolved = true }
        assertNotNull(resolved())
    }
}
