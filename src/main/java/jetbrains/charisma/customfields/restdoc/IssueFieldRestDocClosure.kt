/*
 * Builds REST documentation entries for the issue custom field entity classes and adds them to a
 * GapDocContainer. The object is itself a function from GapDocContainer to Unit, so it can be
 * passed wherever such a callback is expected, and its single invoke method does all the work. For
 * each of 18 entity classes, invoke creates a GapEntityDocRef and configures it inside an apply
 * block. The configuration uses entity-level calls such as doc and alias, plus property blocks
 * that set primary, doc, return type and read-only settings. It then appends the finished
 * reference to the container's entities.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.common.DatabaseMultiValueIssueCustomField
import jetbrains.charisma.customfields.common.DatabaseSingleValueIssueCustomField
import jetbrains.charisma.customfields.complex.build.MultiBuildIssueCustomField
import jetbrains.charisma.customfields.complex.build.SingleBuildIssueCustomField
import jetbrains.charisma.customfields.complex.enumeration.MultiEnumIssueCustomField
import jetbrains.charisma.customfields.complex.enumeration.SingleEnumIssueCustomField
import jetbrains.charisma.customfields.complex.group.MultiGroupIssueCustomField
import jetbrains.charisma.customfields.complex.group.SingleGroupIssueCustomField
import jetbrains.charisma.customfields.complex.ownedField.MultiOwnedIssueCustomField
import jetbrains.charisma.customfields.complex.ownedField.SingleOwnedIssueCustomField
import jetbrains.charisma.customfields.complex.state.StateIssueCustomField
import jetbrains.charisma.customfields.complex.user.MultiUserIssueCustomField
import jetbrains.charisma.customfields.complex.user.SingleUserIssueCustomField
import jetbrains.charisma.customfields.complex.version.MultiVersionIssueCustomField
import jetbrains.charisma.customfields.complex.version.SingleVersionIssueCustomField
import jetbrains.charisma.customfields.simple.common.SimpleIssueCustomField
import jetbrains.charisma.customfields.simple.integer.DateIssueCustomField
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef

/**
 * Registers the REST documentation of the issue custom field entities and their properties.
 */
internal object IssueFieldRestDocClosure : (GapDocContainer) -> Unit {
    /**
     * Each call changes only the container it is given, by adding entries in the order written
     * here, and returns nothing. The object holds no fields, so what gets added depends only on
     * the values passed to the configuration calls.
     */
    override fun invoke(container: GapDocContainer) {
        // apply runs the block with the new reference as receiver and then returns that same
        // reference, so add receives it fully configured rather than a bare one. This base entry
        // has a single property block with primary, doc and readOnly settings, and no return type.
        container.entities.add(GapEntityDocRef(IssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x1x1)
            property(IssueFieldRestDocClosure1x1x2) {
                primary(IssueFieldRestDocClosure1x1x3x1)
                doc(IssueFieldRestDocClosure1x1x3x2)
                readOnly(IssueFieldRestDocClosure1x1x3x3)
            }
        })
        // The simple field entry documents two properties, and every property block in this file,
        // including both of these, calls primary.
        container.entities.add(GapEntityDocRef(SimpleIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x2x1)
            property(IssueFieldRestDocClosure1x2x2) {
                primary(IssueFieldRestDocClosure1x2x3x1)
                doc(IssueFieldRestDocClosure1x2x3x2)
                // The first property uses returnType with a single value, while the second uses
                // returnTypes, so both forms appear on this one entry.
                returnType(IssueFieldRestDocClosure1x2x3x3)
                readOnly(IssueFieldRestDocClosure1x2x3x4)
            }
            property(IssueFieldRestDocClosure1x2x4) {
                primary(IssueFieldRestDocClosure1x2x5x1)
                doc(IssueFieldRestDocClosure1x2x5x2)
                // These four type names are literals, so changing the documented types for simple
                // fields means editing this list in place.
                returnTypes(listOf("String", "Integer", "Float", "Date and Time"))
            }
        })
        // The date field entry also uses a literal list, here with one element, and calls
        // returnTypes before doc inside its property block.
        container.entities.add(GapEntityDocRef(DateIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x3x1)
            property(IssueFieldRestDocClosure1x3x2) {
                primary(IssueFieldRestDocClosure1x3x3x1)
                returnTypes(listOf("Date"))
                doc(IssueFieldRestDocClosure1x3x3x2)
            }
        })
        // Only this entry and the multi-value base entry call alias; the other sixteen entries set
        // no alias.
        container.entities.add(GapEntityDocRef(DatabaseSingleValueIssueCustomField::class).apply {
            alias(IssueFieldRestDocClosure1x4x1)
            doc(IssueFieldRestDocClosure1x4x2)
            // This block sets four settings and calls primary last, after doc, returnType and
            // readOnly.
            property(IssueFieldRestDocClosure1x4x3) {
                doc(IssueFieldRestDocClosure1x4x4x1)
                returnType(IssueFieldRestDocClosure1x4x4x2)
                readOnly(IssueFieldRestDocClosure1x4x4x3)
                primary(IssueFieldRestDocClosure1x4x4x4)
            }
            // Unlike the simple field entry, this second property takes its returnTypes from a
            // named value rather than a literal list.
            property(IssueFieldRestDocClosure1x4x5) {
                primary(IssueFieldRestDocClosure1x4x6x1)
                doc(IssueFieldRestDocClosure1x4x6x2)
                returnTypes(IssueFieldRestDocClosure1x4x6x3)
            }
        })
        // From here up to the multi-value base entry, seven single-value subtypes follow one
        // shape. Each has one doc call and one property block that sets only primary and
        // returnType, with no doc or readOnly inside the block.
        container.entities.add(GapEntityDocRef(StateIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x5x1)
            property(IssueFieldRestDocClosure1x5x2) {
                primary(IssueFieldRestDocClosure1x5x3x1)
                returnType(IssueFieldRestDocClosure1x5x3x2)
            }
        })
        container.entities.add(GapEntityDocRef(SingleBuildIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x6x1)
            property(IssueFieldRestDocClosure1x6x2) {
                primary(IssueFieldRestDocClosure1x6x3x1)
                returnType(IssueFieldRestDocClosure1x6x3x2)
            }
        })
        container.entities.add(GapEntityDocRef(SingleUserIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x7x1)
            property(IssueFieldRestDocClosure1x7x2) {
                primary(IssueFieldRestDocClosure1x7x3x1)
                returnType(IssueFieldRestDocClosure1x7x3x2)
            }
        })
        container.entities.add(GapEntityDocRef(SingleGroupIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x8x1)
            property(IssueFieldRestDocClosure1x8x2) {
                primary(IssueFieldRestDocClosure1x8x3x1)
                returnType(IssueFieldRestDocClosure1x8x3x2)
            }
        })
        container.entities.add(GapEntityDocRef(SingleVersionIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x9x1)
            property(IssueFieldRestDocClosure1x9x2) {
                primary(IssueFieldRestDocClosure1x9x3x1)
                returnType(IssueFieldRestDocClosure1x9x3x2)
            }
        })
        container.entities.add(GapEntityDocRef(SingleOwnedIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x10x1)
            property(IssueFieldRestDocClosure1x10x2) {
                primary(IssueFieldRestDocClosure1x10x3x1)
                returnType(IssueFieldRestDocClosure1x10x3x2)
            }
        })
        container.entities.add(GapEntityDocRef(SingleEnumIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x11x1)
            property(IssueFieldRestDocClosure1x11x2) {
                primary(IssueFieldRestDocClosure1x11x3x1)
                returnType(IssueFieldRestDocClosure1x11x3x2)
            }
        })
        // The multi-value base entry mirrors the single-value base entry: it has an alias, a doc
        // call and two property blocks, the first of which is read-only.
        container.entities.add(GapEntityDocRef(DatabaseMultiValueIssueCustomField::class).apply {
            alias(IssueFieldRestDocClosure1x12x1)
            doc(IssueFieldRestDocClosure1x12x2)
            property(IssueFieldRestDocClosure1x12x3) {
                primary(IssueFieldRestDocClosure1x12x4x1)
                doc(IssueFieldRestDocClosure1x12x4x2)
                returnType(IssueFieldRestDocClosure1x12x4x3)
                readOnly(IssueFieldRestDocClosure1x12x4x4)
            }
            property(IssueFieldRestDocClosure1x12x5) {
                primary(IssueFieldRestDocClosure1x12x6x1)
                doc(IssueFieldRestDocClosure1x12x6x2)
                // This is the only call to returnTypeDoc in the file, and it pairs a description
                // with the list passed to returnTypes on the next line.
                returnTypeDoc(IssueFieldRestDocClosure1x12x6x3)
                returnTypes(IssueFieldRestDocClosure1x12x6x4)
            }
        })
        // The six multi-value subtype entries that follow share one shape. Each has an entity doc
        // call and a single property block that calls primary, returnType and doc in that order.
        container.entities.add(GapEntityDocRef(MultiBuildIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x13x1)
            property(IssueFieldRestDocClosure1x13x2) {
                primary(IssueFieldRestDocClosure1x13x3x1)
                returnType(IssueFieldRestDocClosure1x13x3x2)
                doc(IssueFieldRestDocClosure1x13x3x3)
            }
        })
        container.entities.add(GapEntityDocRef(MultiGroupIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x14x1)
            property(IssueFieldRestDocClosure1x14x2) {
                primary(IssueFieldRestDocClosure1x14x3x1)
                returnType(IssueFieldRestDocClosure1x14x3x2)
                doc(IssueFieldRestDocClosure1x14x3x3)
            }
        })
        container.entities.add(GapEntityDocRef(MultiVersionIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x15x1)
            property(IssueFieldRestDocClosure1x15x2) {
                primary(IssueFieldRestDocClosure1x15x3x1)
                returnType(IssueFieldRestDocClosure1x15x3x2)
                doc(IssueFieldRestDocClosure1x15x3x3)
            }
        })
        // The owned field entry has the same layout as its single-value counterpart, plus a doc
        // call inside the property block.
        container.entities.add(GapEntityDocRef(MultiOwnedIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x16x1)
            property(IssueFieldRestDocClosure1x16x2) {
                primary(IssueFieldRestDocClosure1x16x3x1)
                returnType(IssueFieldRestDocClosure1x16x3x2)
                doc(IssueFieldRestDocClosure1x16x3x3)
            }
        })
        container.entities.add(GapEntityDocRef(MultiEnumIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x17x1)
            property(IssueFieldRestDocClosure1x17x2) {
                primary(IssueFieldRestDocClosure1x17x3x1)
                returnType(IssueFieldRestDocClosure1x17x3x2)
                doc(IssueFieldRestDocClosure1x17x3x3)
            }
        })
        // The user entry is the last one appended. A custom field class with no GapEntityDocRef
        // block in this method gets no entry in the container from this closure.
        container.entities.add(GapEntityDocRef(MultiUserIssueCustomField::class).apply {
            doc(IssueFieldRestDocClosure1x18x1)
            property(IssueFieldRestDocClosure1x18x2) {
                primary(IssueFieldRestDocClosure1x18x3x1)
                returnType(IssueFieldRestDocClosure1x18x3x2)
                doc(IssueFieldRestDocClosure1x18x3x3)
            }
        })
    }
}
