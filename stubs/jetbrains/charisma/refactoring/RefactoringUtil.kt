// Stand-in for the host's data migrations (jetbrains.charisma.refactoring): a list of refactorings defined as a
// bean, and a unit of work done in batches.
package jetbrains.charisma.refactoring

import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import mu.KLogging

open class RefactoringList : jetbrains.youtrack.refactoring.RefactoringList()

object RefactoringUtil : KLogging() {
    const val BATCH_SIZE = 100

    /**
     * Calls [unit] with the batch size until it handles fewer items than that; [progressMessage] gets the running
     * total as "%d".
     */
    @JvmStatic
    @JvmOverloads
    fun doUnit(progressMessage: String, unit: _FunctionTypes._return_P1_E0<Int, Int>, description: String = "") {
        if (description.isNotEmpty()) logger.info(description)
        var total = 0
        do {
            val done = unit.invoke(BATCH_SIZE) ?: 0
            total += done
            logger.info(String.format(progressMessage, total))
        } while (done >= BATCH_SIZE)
    }
}
