package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.charisma.refactoring.RefactoringUtil
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType

fun replaceFieldValueInIssues(projectField: XdProjectCustomField, from: XdField, to: XdField?) {
    val prototype = projectField.prototype
    val fieldType : BundleCustomFieldType<*, *> = prototype.type as BundleCustomFieldType<*, *>
    val isMultiValued = prototype.isMultiValue

    RefactoringUtil.doUnit("%d issues processed", _FunctionTypes._return_P1_E0<Int, Int> { count ->
        var amount = 0
        val issues = (fieldType.filterIssuesByValue(projectField.project.issues, prototype as XdAbstractCustomFieldPrototype, from)).take(count).toList()

        issues.forEach {issue ->
            amount++

            if (!projectField.isVisibleInIssue(issue)) {
                prototype.setValue(issue, null)
                return@forEach
            }

            if (isMultiValued) {
                var values = prototype.getValues(issue) - from
                if (to != null && to!! !in values) {
                    values = values + to
                }
                prototype.setValues(issue, values)
            } else {
                prototype.setValue(issue, to)
            }
        }

        amount
    }, "")
}

fun XdCustomFieldPrototype.getBundles(projects: XdQuery<XdProject>): XdQuery<XdFieldBundle<*>> {
    return (((projects).flatMapDistinct(XdProject::fields)).query(eq(XdProjectCustomField::prototype, this))).mapDistinct(XdBundleProjectCustomField::bundle, XdFieldBundle as XdEntityType<XdFieldBundle<*>>)
}

fun XdCustomFieldPrototype.getFields(project: XdQuery<XdProject>, fieldName: String): XdQuery<XdField> {
    val bundles = getBundles(project)
    return (bundles.flatMapDistinct(XdFieldBundle::children)).query(eq(XdField::name, fieldName))
}
