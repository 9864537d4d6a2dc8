/*
 * Publishes one Spring bean holding the six refactorings for custom field data, in a fixed list
 * order.
 */
package jetbrains.charisma.customfields.refactoring

import jetbrains.charisma.refactoring.RefactoringList
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class CustomFieldsRefactoringsConfiguration {
  @Bean
  open fun customFieldsRefactorings(): RefactoringList {
    // apply sets the property on the new RefactoringList and returns that same object as the bean.
    return RefactoringList().apply {
      // New refactoring instances are built each time this method runs.
      this.refactorings = listOf(
          RefactoringRemoveReadOnlyFields(),
          RefactoringRemoveDefaultSubsystemBundle(),
          RefactoringClearParentBundleProperties(),
          RefactoringFixSameOrdinalsOnBundleElements(),
          RefactoringRemoveDefaultValuesOrder(),
          RefactoringCopyPermissionsFromPrototypesToFields()
      )
    }

  }
}
