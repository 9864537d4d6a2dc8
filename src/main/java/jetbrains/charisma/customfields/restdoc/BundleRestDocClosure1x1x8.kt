/*
 * Holds a mutable reference to ordinal, so callers can both get and set the Int.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BundleElement
import kotlin.reflect.KMutableProperty1

internal val BundleRestDocClosure1x1x8: KMutableProperty1<BundleElement, Int> = BundleElement::ordinal
