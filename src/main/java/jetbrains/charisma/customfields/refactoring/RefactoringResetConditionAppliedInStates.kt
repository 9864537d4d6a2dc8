/*
 * For each project, switches off conditionApplied on every state field condition when more than
 * one state field in that project has a condition. Projects with zero or one conditional state
 * field are left as they are, and the refactoring is then marked applied.
 */
package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.predefined.IssueResolvedStatusProviderImpl
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches

class RefactoringResetConditionAppliedInStates : XdRefactoring() {

    override fun apply() {
        val issueResolvedStatusProvider = ServiceLocator.getBean("issueResolvedStatusProvider") as IssueResolvedStatusProviderImpl
        // processInBatches runs the block once per project, and the %d in the message is a format
        // placeholder.
        XdProject.all().processInBatches("Check for multiple conditional state in %d projects") {
            val stateProjectFields = issueResolvedStatusProvider.findStateProjectFields(it)
            val count = stateProjectFields.count { it.condition != null }
            // Example: if 2 of 3 state fields have conditions, count is 2, so both conditions get
            // conditionApplied false. With only 1, nothing changes.
            val shouldReset = count > 1
            if (shouldReset) {
                for (stateField in stateProjectFields) {
                    stateField.condition?.conditionApplied = false
                }
            }
        }

        markApplied()
    }
}
