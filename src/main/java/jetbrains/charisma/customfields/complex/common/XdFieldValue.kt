/*
 * Abstract persistent entity for one named custom field value that spans several projects.
 * Subclasses supply the field prototype and the projects. The name is the key that fields,
 * presentation and getValueForIssue all resolve through customField, so renaming a value changes
 * what those lookups find.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdRequiredStringProp

abstract class XdFieldValue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFieldValue>("FieldValue", LegacyStoreContainer)

    abstract val customField: XdCustomFieldPrototype

    abstract val projects: XdQuery<XdProject>

    var name by xdRequiredStringProp()

    val fields: XdQuery<XdField>
        get() = customField.getFields(projects, name)

    val presentation: String
        get() = fields.firstOrNull()?.getPresentation() ?: name

    // Updatable when any bundle of this field in its projects allows UPDATE for the user
    fun isUpdateAccessible(user: XdUser = xdLoggedInUser) = run {
        // A removed entity is rejected before its bundles are queried.
        if (isRemoved) {
            false
        } else {
            customField.getBundles(projects).asIterable().any { it.isAccessible(Operation.UPDATE, user) }
        }
    }

    fun getValueForIssue(issue: XdIssue) : XdField?{
        // The safe cast yields null when the issue's project uses a non-bundle field. A missing
        // bundle or a missing element with this name also gives null.
        val field = customField.getProjectCustomField(issue.project) as? XdBundleProjectCustomField
        return field?.bundle?.findElement(name)
    }
}
