/*
 * Exposes an unbound member reference to values that works on any BaseBundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BaseBundle

internal val BundleRestDocClosure1x4 = BaseBundle<*>::values
