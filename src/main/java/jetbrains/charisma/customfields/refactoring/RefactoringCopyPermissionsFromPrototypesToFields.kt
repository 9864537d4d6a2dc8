package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches

/** Permissions moved from the field to each project field: a project field without its own takes the field's defaults. */
class RefactoringCopyPermissionsFromPrototypesToFields : XdRefactoring() {
    override fun apply() {
        XdProjectCustomField.all().processInBatches("Copied permissions to %d project fields") {
            if (it.entity.getProperty("readPermissionName") == null) {
                val defaults = it.prototype.defaults
                it.readPermissionName = defaults.readPermissionName
                it.writePermissionName = defaults.writePermissionName
                it.visibleTo = defaults.visibleTo
                it.updatableBy = defaults.updatableBy
            }
        }
        markApplied()
    }
}
