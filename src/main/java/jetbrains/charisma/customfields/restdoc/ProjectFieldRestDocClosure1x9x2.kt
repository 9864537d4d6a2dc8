/*
 * Unbound member reference to bundle; calling it requires an EnumProjectCustomField receiver
 * argument.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumProjectCustomField

internal val ProjectFieldRestDocClosure1x9x2 = EnumProjectCustomField::bundle
