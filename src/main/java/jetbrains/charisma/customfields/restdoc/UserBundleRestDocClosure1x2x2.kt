/*
 * Holds an unbound member reference to UserBundle.groups, which can be applied to any UserBundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle

internal val UserBundleRestDocClosure1x2x2 = UserBundle::groups
