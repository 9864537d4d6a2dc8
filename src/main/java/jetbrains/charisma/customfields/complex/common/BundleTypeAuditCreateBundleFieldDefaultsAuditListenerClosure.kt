/*
 * Writes audit lines to BundleTypeAudit.securityLogger as XdBundleCustomFieldDefaults entities are
 * created, changed and deleted. Creation logs three messages: the bundle, the default values and
 * the empty-field text. An update logs only for properties that differ from their previous value.
 * Each message comes from a private builder that reads the current entity and starts with "for
 * field" plus the prototype's name. Deletion is logged by two hooks: one that reads the field
 * name's old value, and one that logs completion.
 */
package jetbrains.charisma.customfields.complex.common

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.exodus.database.TransientEntity
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges

class BundleTypeAuditCreateBundleFieldDefaultsAuditListenerClosure internal constructor() : XdEntityListener<XdBundleCustomFieldDefaults> {
    override fun addedSync(added: XdBundleCustomFieldDefaults) {
        BundleTypeAudit.securityLogger.info(buildBundleMessage(added))
        BundleTypeAudit.securityLogger.info(buildDefaultsMessage(added))
        BundleTypeAudit.securityLogger.info(buildEmptyFieldTextMessage(added))
        super.addedSync(added)
    }

    override fun updatedSync(old: XdBundleCustomFieldDefaults, current: XdBundleCustomFieldDefaults) {
        // hasChanges is asked of the old entity, but the message reads current, so the log shows
        // the new value.
        if (old.hasChanges(XdBundleCustomFieldDefaults::bundle)) BundleTypeAudit.securityLogger.info(buildBundleMessage(current))
        if (old.hasChanges(XdBundleCustomFieldDefaults::defaultValues)) BundleTypeAudit.securityLogger.info(buildDefaultsMessage(current))
        if (old.hasChanges(XdBundleCustomFieldDefaults::nullValueText)) BundleTypeAudit.securityLogger.info(buildEmptyFieldTextMessage(current))
        // A change to canHaveNullValue logs the allowed/not allowed sentence from
        // buildNullValueTextMessage; addedSync does not log this message.
        if (old.hasChanges(XdBundleCustomFieldDefaults::canHaveNullValue)) BundleTypeAudit.securityLogger.info(buildNullValueTextMessage(current))
        super.updatedSync(old, current)
    }

    override fun removedSyncAfterConstraints(removed: XdBundleCustomFieldDefaults) {
        // the field is already being deleted, so its name is read from the old value
        val entity = removed.prototype.entity as TransientEntity
        // The result can be null, and the string template then prints it as "null".
        val oldName = PrimitiveAssociationSemantics.getOldValue(entity, "name", String::class.java, null) as String?
        BundleTypeAudit.securityLogger.info("defaults are being cleaned for field with name ${oldName}")
    }

    override fun removedSync(removed: XdBundleCustomFieldDefaults) {
        BundleTypeAudit.securityLogger.info("defaults are cleaned")
    }

    private fun buildBundleMessage(defaults: XdBundleCustomFieldDefaults): String {
        return StringBuilder("for field ").apply {
            append(defaults.prototype.name)
            append(" Default bundle is set to ")
            // A defaults entity with no bundle logs "<empty>" rather than failing, e.g. "for field
            // Priority Default bundle is set to <empty>."
            append(defaults.bundle?.name ?: "<empty>")
            append(".")
        }.toString()
    }

    private fun buildDefaultsMessage(defaults: XdBundleCustomFieldDefaults): String {
        return StringBuilder("for field ").apply {
            append(defaults.prototype.name)
            append(" default values are set to ")
            // The default values are read as a sequence, and BundleTypeAudit formats them, so all
            // four builders share that formatting.
            append(BundleTypeAudit.buildValuesRepresentation(defaults.defaultValues.asSequence()))
            append(".")
        }.toString()
    }

    private fun buildEmptyFieldTextMessage(defaults: XdBundleCustomFieldDefaults): String {
        return StringBuilder("for field ").apply {
            append(defaults.prototype.name)
            append(" default empty field text is set to ")
            // If nullValueText is null, StringBuilder writes the text "null".
            append(defaults.nullValueText)
            append(".")
        }.toString()
    }

    private fun buildNullValueTextMessage(defaults: XdBundleCustomFieldDefaults): String {
        return StringBuilder("for field ").apply {
            append(defaults.prototype.name).append(" null values are ")
            // With canHaveNullValue true, the field Priority gives "for field Priority null values
            // are now allowed."
            append(if (defaults.canHaveNullValue) "now allowed" else "not allowed anymore")
            append(".")
        }.toString()
    }

}
