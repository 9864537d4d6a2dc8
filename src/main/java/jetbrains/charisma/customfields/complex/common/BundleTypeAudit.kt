/*
 * Holds the security logger and builds entity listeners that write bundle changes to it. The
 * field-bundle listener is defined here, and buildValuesRepresentation renders values as a
 * bracketed, comma-separated list of names.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.core.KSecurityLogging
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges

/**
 * Security audit of bundle fields: project fields, field bundles and the defaults of bundle fields log their
 * changes to the security log (the listeners are installed by BundleTypeAuditListenerInstaller).
 */
object BundleTypeAudit : KSecurityLogging() {

    /**
     * Example: values named Major and Minor give "[Major, Minor]", and no values give "[]".
     */
    fun buildValuesRepresentation(values: Sequence<XdField>): String =
            values.joinToString(separator = ", ", prefix = "[", postfix = "]") { it.name }

    fun createFieldProjectCFListener(): XdEntityListener<XdBundleProjectCustomField> =
            BundleTypeAuditCreateFieldProjectCFListenerClosure()

    fun createBundleFieldDefaultsAuditListener(): XdEntityListener<XdBundleCustomFieldDefaults> =
            BundleTypeAuditCreateBundleFieldDefaultsAuditListenerClosure()

    fun createFieldBundleListener(): XdEntityListener<XdFieldBundle<*>> = object : XdEntityListener<XdFieldBundle<*>> {
        override fun addedSync(added: XdFieldBundle<*>) {
            securityLogger.info("Bundle with name: ${added.name} created with values " +
                    buildValuesRepresentation(added.children.asSequence()))
            // Each override writes its log line first and then calls the base listener method.
            super.addedSync(added)
        }

        // A name change and a values change are checked separately, so one update can log two
        // lines; the name line shows both the old and the new name.
        override fun updatedSync(old: XdFieldBundle<*>, current: XdFieldBundle<*>) {
            if (old.hasChanges(XdFieldBundle<*>::name)) {
                securityLogger.info("Bundle name ${old.name} changed to ${current.name}")
            }
            if (old.hasChanges(XdFieldBundle<*>::children)) {
                // The new values are logged as a whole, and the old list is not logged.
                securityLogger.info("Bundle ${current.name} values changed. New value: " +
                        buildValuesRepresentation(current.children.asSequence()))
            }
            super.updatedSync(old, current)
        }

        override fun removedSyncAfterConstraints(removed: XdFieldBundle<*>) {
            securityLogger.info("Bundle with name: ${removed.name} removed")
            super.removedSyncAfterConstraints(removed)
        }
    }
}
