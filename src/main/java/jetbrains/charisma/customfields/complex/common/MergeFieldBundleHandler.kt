/*
 * Declares the callback for merging one field bundle into another, and a property that looks up
 * the handler collection by bean name.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.springframework.configuration.runtime.ServiceLocator

/**
 * Handler for merging one field bundle into another
 */
interface MergeFieldBundleHandler {
    fun handleBundleMerge(from: XdFieldBundle<*>, to: XdFieldBundle<*>)
}

/**
 * Fetched from the service locator on every read, not cached.
 */
val mergeFieldBundleHandlers: MergeFieldBundleHandlers
    get() = ServiceLocator.getBean("mergeFieldBundleHandlers") as MergeFieldBundleHandlers
