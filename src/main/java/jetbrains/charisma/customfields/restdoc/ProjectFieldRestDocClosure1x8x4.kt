/*
 * Unbound member reference to defaultValues; calling it requires an OwnedProjectCustomField
 * receiver argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedProjectCustomField

internal val ProjectFieldRestDocClosure1x8x4 = OwnedProjectCustomField::defaultValues
