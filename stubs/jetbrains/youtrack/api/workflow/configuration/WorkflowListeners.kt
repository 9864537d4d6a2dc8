// Stand-in for the host's workflows (jetbrains.youtrack.api.workflow.configuration): listeners called for an issue
// before and after the workflow rules ran on its changes.
package jetbrains.youtrack.api.workflow.configuration

import jetbrains.exodus.entitystore.Entity

interface BeforeWorkflowListener {
    fun onBeforeWorkflowExecuted(issue: Entity)
}

interface AfterWorkflowListener {
    fun onAfterWorkflowExecuted(issue: Entity)
}
