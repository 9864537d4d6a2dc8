package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.predefined.getIssueSubsystem
import jetbrains.youtrack.refactoring.XdRefactoring

/** The supplied Subsystem field no longer has a default bundle: new projects get a bundle of their own. */
class RefactoringRemoveDefaultSubsystemBundle : XdRefactoring() {
    override fun apply() {
        (getIssueSubsystem().prototypeNullable?.defaults as? XdBundleCustomFieldDefaults)?.bundle = null
        markApplied()
    }
}
