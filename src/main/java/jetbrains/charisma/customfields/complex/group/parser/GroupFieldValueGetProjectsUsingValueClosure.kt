/*
 * Maps a project field to its prototype, as a property reference.
 */
package jetbrains.charisma.customfields.complex.group.parser

import jetbrains.charisma.customfields.persistence.XdProjectCustomField

internal val GroupFieldValueGetProjectsUsingValueClosure = XdProjectCustomField::prototype
