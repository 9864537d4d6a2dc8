/*
 * Exposes the reaction author property as a function reference.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.youtrack.persistent.reaction.XdReaction

internal val UserFieldValueCompanionMatchesIssueClosure3 = XdReaction::author
