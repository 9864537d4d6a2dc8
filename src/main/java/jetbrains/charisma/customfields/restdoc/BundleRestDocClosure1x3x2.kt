/*
 * Holds an unbound reference reading values from a BaseBundle typed over BundleElement.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BaseBundle
import jetbrains.charisma.customfields.complex.common.BundleElement

internal val BundleRestDocClosure1x3x2 = BaseBundle<BundleElement>::values
