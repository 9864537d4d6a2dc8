/*
 * Holds a typed reference; invoking it with a BundleElement reads its hasRunningJob Boolean.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.common.BundleElement
import kotlin.reflect.KProperty1

internal val BundleRestDocClosure1x1x12: KProperty1<BundleElement, Boolean> = BundleElement::hasRunningJob
