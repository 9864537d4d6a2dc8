/*
 * Migration that removes the raw "parent" link from every bundle entity that still has one, then
 * flushes and marks itself applied.
 */
package jetbrains.charisma.customfields.refactoring

import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.asSequence

/** Bundles are no longer nested: the parent link that old bundles kept is cleared. */
class RefactoringClearParentBundleProperties : XdRefactoring() {
    override fun apply() {
        // Read through the raw entity link, since XdBundle declares no such property.
        XdBundle.all().asSequence().filter { it.entity.getLink(PARENT) != null }.forEach {
            DirectedAssociationSemantics.setToOne(it.entity, PARENT, null)
        }
        flush()
        markApplied()
    }

    companion object {
        const val PARENT = "parent"
    }
}
