package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundle
import kotlin.reflect.KMutableProperty1

// Mutable reference to the values collection of an enum bundle.
internal val EnumBundleRestDocClosure1x2x2: KMutableProperty1<EnumBundle, *> = EnumBundle::values
