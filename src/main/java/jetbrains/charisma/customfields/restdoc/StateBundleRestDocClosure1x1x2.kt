package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateBundleElement
import kotlin.reflect.KMutableProperty1

// Property reference to StateBundleElement.isResolved
internal val StateBundleRestDocClosure1x1x2: KMutableProperty1<StateBundleElement, Boolean> = StateBundleElement::isResolved
