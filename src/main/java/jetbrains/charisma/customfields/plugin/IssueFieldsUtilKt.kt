/*
 * Holds extension helpers for issues and projects. One asks the entity layer whether an issue has
 * unsaved changes for a custom field prototype. The other finds the prototypes attached to a
 * project that have a given custom field type.
 */
@file:JvmName("IssueFieldsUtilKt")

package jetbrains.charisma.customfields.plugin

import com.jetbrains.teamsys.dnq.database.EntityOperations

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery

fun XdIssue.hasChanges(prototype: XdAbstractCustomFieldPrototype): Boolean =
    EntityOperations.hasChanges(entity as TransientEntity, prototype.id)

fun XdProject.getFieldsByType(type: XdCustomFieldType<*>): XdQuery<XdCustomFieldPrototype> {
    val typeName = customFieldTypesManager.getTypeName(type)
    // Selects this project's field links whose prototype has the resolved type name, then maps
    // them to prototypes with mapDistinct so each prototype appears only once.
    return XdProjectCustomField.query((XdProjectCustomField::project eq this) and
            (XdProjectCustomField::prototype matches (XdCustomFieldPrototype::typeName eq typeName)))
        .mapDistinct(XdProjectCustomField::prototype)
}
