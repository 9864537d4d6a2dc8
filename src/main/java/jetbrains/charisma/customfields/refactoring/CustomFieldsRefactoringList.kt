/*
 * Registers the two custom-field refactorings with the RefactoringList base by filling its
 * refactorings list once Spring has built the bean.
 */
package jetbrains.charisma.customfields.refactoring

import javax.annotation.PostConstruct

import jetbrains.youtrack.refactoring.RefactoringList

import org.springframework.stereotype.Component

@Component
class CustomFieldsRefactoringList : RefactoringList() {

    @PostConstruct
    fun init() {
        refactorings =
                listOf(
                        RefactoringClearLocalizedNameInDefaultLocale(),
                        RefactoringResetConditionAppliedInStates()
                )
    }
}
