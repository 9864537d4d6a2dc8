/*
 * Holds a typed reference reading a BundleElement's bundle; the Bundle? type lets the result be
 * null.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BundleElement
import jetbrains.charisma.customfields.rest.Bundle
import kotlin.reflect.KProperty1

internal val BundleRestDocClosure1x1x4: KProperty1<BundleElement, Bundle?> = BundleElement::bundle
