/*
 * Logs to BundleTypeAudit.securityLogger when a bundle is attached to a custom field in a project,
 * and when that project field's default values or its canBeEmpty flag change. Each message is
 * built with buildString and names the field by nameWithId and the project by name. Updates take
 * these names from old and the new values from current.
 */
package jetbrains.charisma.customfields.complex.common

import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges

class BundleTypeAuditCreateFieldProjectCFListenerClosure internal constructor() : XdEntityListener<XdBundleProjectCustomField> {
    override fun addedSync(added: XdBundleProjectCustomField) {
        BundleTypeAudit.securityLogger.info(buildString {
            append("bundle ").append(added.bundle.name)
            append(" set to field ").append(added.prototype.nameWithId)
            append(" in project ").append(added.project.name)
            append(" with default value(s) ")
            // The defaults come from defaultValues_2, and BundleTypeAudit formats them the same
            // way as in the defaults listener.
            append(BundleTypeAudit.buildValuesRepresentation(added.defaultValues_2.asSequence()))
        })
        super.addedSync(added)
    }

    override fun updatedSync(old: XdBundleProjectCustomField, current: XdBundleProjectCustomField) {
        // Only a change to defaultValues_2 triggers this line; other changed properties of the
        // project field are not logged here.
        if (old.hasChanges(XdBundleProjectCustomField::defaultValues_2)) {
            BundleTypeAudit.securityLogger.info(buildString {
                append("changed default values for field ").append(old.prototype.nameWithId)
                append(" in project ").append(old.project.name)
                append(". New default values: ").append(BundleTypeAudit.buildValuesRepresentation(current.defaultValues_2.asSequence()))
            })
        }

        if (old.hasChanges(XdBundleProjectCustomField::canBeEmpty)) {
            BundleTypeAudit.securityLogger.info(buildString {
                append("field ").append(old.prototype.nameWithId)
                append(" in project ").append(old.project.name)
                // current gives the new flag value: true logs permission for empty values, false
                // logs that emptiness is no longer allowed.
                if (current.canBeEmpty) append(" is now permitted to have empty values")
                else append(" is not allowed to be empty anymore")
            })
        }
        super.updatedSync(old, current)
    }
}
