/*
 * Holds a reference to ProjectCustomField's isPublic property for use in documentation.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

val ProjectFieldRestDocClosure1x1x12 = ProjectCustomField::isPublic
