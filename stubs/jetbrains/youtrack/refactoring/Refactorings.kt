// Stand-in for the host's data migrations (jetbrains.youtrack.refactoring): refactorings grouped in list beans;
// the start runs them (RefactoringList.applyAll) before it fires REFACTORINGS_FINISHED.
package jetbrains.youtrack.refactoring

import jetbrains.springframework.configuration.runtime.ServiceLocator

abstract class XdRefactoring {
    open val name: String get() = javaClass.simpleName

    var isApplied = false
        private set

    open fun apply() {}

    fun markApplied() {
        isApplied = true
    }
}

open class RefactoringList {
    open var refactorings: List<XdRefactoring> = emptyList()

    /** Applies the refactorings not applied yet, in order, each through [runner] (e.g. in a transaction). */
    fun applyAll(runner: (() -> Unit) -> Unit = { it() }) {
        refactorings.filter { !it.isApplied }.forEach { refactoring -> runner { refactoring.apply() } }
    }

    companion object {
        /** Applies the refactorings of all RefactoringList beans. */
        @JvmStatic
        fun applyAllBeans(runner: (() -> Unit) -> Unit = { it() }) =
            ServiceLocator.getContext().getBeansOfType(RefactoringList::class.java).values.forEach { it.applyAll(runner) }
    }
}
