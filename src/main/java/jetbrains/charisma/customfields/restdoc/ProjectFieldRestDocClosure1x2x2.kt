/*
 * Holds a member reference to GroupProjectCustomField's defaultValues, not the value itself.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.group.GroupProjectCustomField

val ProjectFieldRestDocClosure1x2x2 =
        GroupProjectCustomField::defaultValues
