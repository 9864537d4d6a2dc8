/*
 * A singleton no-argument function that returns the ProjectCustomField class reference, typed
 * exactly so callers need no cast.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.reflect.KClass

internal object IssueFieldRestDocClosure1x12x4x3 : () -> KClass<ProjectCustomField> {
    override fun invoke(): KClass<ProjectCustomField> = ProjectCustomField::class
}
