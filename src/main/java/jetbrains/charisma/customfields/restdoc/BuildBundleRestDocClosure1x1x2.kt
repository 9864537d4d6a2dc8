/*
 * Exposes a callable reference to BuildBundle's values member as a top-level value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundle

val BuildBundleRestDocClosure1x1x2 = BuildBundle::values
