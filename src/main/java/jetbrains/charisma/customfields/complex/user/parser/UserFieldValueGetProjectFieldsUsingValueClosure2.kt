/*
 * Exposes the users bundle containsAllUsersGroup flag as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

internal val UserFieldValueGetProjectFieldsUsingValueClosure2 = XdUsersBundle::containsAllUsersGroup
