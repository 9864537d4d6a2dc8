/*
 * Exposes the build element's nullable assembleDate property as a mutable reference for
 * documentation code.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundleElement
import kotlin.reflect.KMutableProperty1

internal val BuildBundleRestDocClosure1x2x2: KMutableProperty1<BuildBundleElement, Long?> = BuildBundleElement::assembleDate
