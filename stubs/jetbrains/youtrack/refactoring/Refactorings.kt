// Stand-in for the host's data migrations (jetbrains.youtrack.refactoring): refactorings grouped in list beans;
// the start runs them (RefactoringList.applyAllBeans, from hostStartUp) before it fires REFACTORINGS_FINISHED.
// A refactoring that marks itself applied is remembered in the store (a property of the application settings
// entity), so it runs once per store.
package jetbrains.youtrack.refactoring

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.persistent.XdApplicationMetaData

abstract class XdRefactoring {
    open val name: String get() = javaClass.simpleName

    /** The store's mark of this refactoring (read and set in a transaction). */
    val isApplied: Boolean get() = XdApplicationMetaData.get().entity.getProperty(appliedMark(name)) == true

    open fun apply() = apply(XdApplicationMetaData.get())

    open fun apply(meta: XdApplicationMetaData) {}

    fun markApplied() {
        PrimitiveAssociationSemantics.set(XdApplicationMetaData.get().entity, appliedMark(name), true)
    }

    companion object {
        fun appliedMark(name: String) = "refactoring.$name"
    }
}

open class RefactoringList {
    open var refactorings: List<XdRefactoring> = emptyList()

    /** Applies the refactorings not applied yet, in order, each through [runner] (e.g. in a transaction). */
    fun applyAll(runner: (() -> Unit) -> Unit = { it() }) {
        refactorings.forEach { refactoring -> runner { if (!refactoring.isApplied) refactoring.apply() } }
    }

    companion object {
        /** Applies the refactorings of all RefactoringList beans. */
        @JvmStatic
        fun applyAllBeans(runner: (() -> Unit) -> Unit = { it() }) =
            ServiceLocator.getContext().getBeansOfType(RefactoringList::class.java).values.forEach { it.applyAll(runner) }
    }
}
