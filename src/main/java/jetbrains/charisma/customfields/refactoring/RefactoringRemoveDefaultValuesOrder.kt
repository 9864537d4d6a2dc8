package jetbrains.charisma.customfields.refactoring

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches

/** Default values of a project field follow the bundle's order: the order that old project fields kept is removed. */
class RefactoringRemoveDefaultValuesOrder : XdRefactoring() {
    override fun apply() {
        XdProjectCustomField.all().processInBatches("Removed the order of default values in %d project fields") {
            if (it.entity.getProperty(DEFAULT_VALUES_ORDER) != null) {
                PrimitiveAssociationSemantics.set(it.entity, DEFAULT_VALUES_ORDER, null)
            }
        }
        markApplied()
    }

    companion object {
        const val DEFAULT_VALUES_ORDER = "defaultValuesOrder"
    }
}
