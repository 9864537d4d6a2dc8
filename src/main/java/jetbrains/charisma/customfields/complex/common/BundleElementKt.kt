/*
 * This file builds a shared set of every translatable bundle value name, in lowercase in the
 * default locale.
 */
@file:JvmName("BundleElementKt")

package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.plugin.BundlesTranslator
import jetbrains.mps.internationalization.runtime.LocaleUtil
import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * In PUBLICATION mode, several threads may compute the set at once, but only the first result is
 * kept. For example, a value shown as "Open" is stored as "open".
 */
val translatedNamesSet by lazy(LazyThreadSafetyMode.PUBLICATION) {
    val bundlesTranslator = ServiceLocator.getBean("bundlesTranslator") as BundlesTranslator
    bundlesTranslator.translatableValuesProvider.flatMap {
        it.values.map { it.presentation(LocaleUtil.DEFAULT_LOCALE).toLowerCase() }
    }.distinct().toSet()
}
