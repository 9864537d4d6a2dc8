/*
 * Supplies a lambda that returns the ProjectCustomField class reference on each call.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.reflect.KClass

internal val IssueFieldRestDocClosure1x2x3x3: () -> KClass<ProjectCustomField> = { ProjectCustomField::class }
