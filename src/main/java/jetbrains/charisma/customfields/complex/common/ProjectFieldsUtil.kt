/*
 * Helpers for bundle-backed project custom fields. They rewrite one bundle element to another in
 * issues, find the bundles and elements a prototype uses across projects, and move a project field
 * to another bundle. The merge and remove handlers call replaceFieldValueInIssues for each
 * affected project field.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.refactoring.RefactoringUtil
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName

fun replaceFieldValueInIssues(projectField: XdProjectCustomField, from: XdField, to: XdField?) {
    val prototype = projectField.prototype
    // The cast assumes the prototype's type is bundle-based; any other type throws
    // ClassCastException here.
    val fieldType = prototype.type as BundleCustomFieldType<*, *>
    val isMultiValued = prototype.isMultiValue()

    // Each call of the lambda takes at most it matching issues and returns how many it handled,
    // which feeds the "%d issues processed" message.
    RefactoringUtil.doUnit("%d issues processed", {
        var amount = 0
        fieldType.filterIssuesByValue(
            projectField.project.issues,
            prototype as XdAbstractCustomFieldPrototype,
            from
        ).take(it).toList().forEach { issue ->
            amount++

            if (!projectField.isVisibleInIssue(issue)) {
                // Where the field is not visible for the issue, the value is cleared, whatever to
                // is.
                prototype.setValue(issue, null)
                return@forEach
            }

            if (isMultiValued) {
                // Example: values {A, B}, from A and to B give {B} without a duplicate; to null
                // also gives {B}.
                var values = prototype.getValues(issue) - from
                if (to != null && !values.contains(to)) values = values + to
                prototype.setValues(issue, values)

            } else {
                prototype.setValue(issue, to)

            }
        }
        amount
    }, "")
}

/**
 * Collects, without duplicates, the bundles of this prototype's project fields across the given
 * projects, mapping through the database name of the bundle link.
 */
fun XdCustomFieldPrototype.getBundles(projects: XdQuery<XdProject>): XdQuery<XdFieldBundle<*>> {
    val projectQuery1 = projects.flatMapDistinct(XdProject::fields)
    val prototypeQuery = projectQuery1.query(XdProjectCustomField::prototype eq this)
    return prototypeQuery.mapDistinct(
        XdBundleProjectCustomField::bundle.getDBName(XdBundleProjectCustomField::class.entityType),
        XdFieldBundle
    )
}

/**
 * Several elements can match when projects use different bundles that each hold an element named
 * fieldName.
 */
fun XdCustomFieldPrototype.getFields(project: XdQuery<XdProject>, fieldName: String): XdQuery<XdField> {
    val all = getBundles(project)
    val bundleQuery1 = all.flatMapDistinct(XdFieldBundle<*>::children)
    return bundleQuery1.query(XdField::name eq fieldName)
}

/**
 * Moves the project field to [newBundle] without touching the values of issues (a job brings them in line later):
 * the default values become the elements of the new bundle with the same names.
 */
fun XdBundleProjectCustomField.moveToBundleDoNotUpdateIssues(newBundle: XdFieldBundle<*>) {
    // Defaults with no same-named element in newBundle are dropped. Example: defaults A and B,
    // newBundle holds only A, so the new default is A.
    val newDefaultValues = defaultValues_2.asIterable().mapNotNull { newBundle.findElement(it.name) }
    bundle = newBundle
    defaultValues_2.clear()
    defaultValues_2.addAll(newDefaultValues)
}
