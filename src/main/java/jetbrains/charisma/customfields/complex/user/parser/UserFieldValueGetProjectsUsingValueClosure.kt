/*
 * Exposes the project custom field project property as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField

internal val UserFieldValueGetProjectsUsingValueClosure = XdProjectCustomField::project
