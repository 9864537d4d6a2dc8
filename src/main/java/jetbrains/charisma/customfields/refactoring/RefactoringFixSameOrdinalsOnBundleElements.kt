package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.toList

/** Values of a bundle that share an ordinal are numbered anew, in their order, so that each has its own ordinal. */
class RefactoringFixSameOrdinalsOnBundleElements : XdRefactoring() {
    override fun apply() {
        XdFieldBundle.all().processInBatches("Checked ordinals of values in %d bundles") { bundle ->
            val values = bundle.children.toList().sortedBy { it.ordinal }
            if (values.map { it.ordinal }.distinct().size < values.size) {
                values.forEachIndexed { index, value -> value.ordinal = index }
            }
        }
        markApplied()
    }
}
