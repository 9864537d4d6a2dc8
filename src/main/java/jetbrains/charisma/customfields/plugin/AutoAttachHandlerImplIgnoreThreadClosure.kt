package jetbrains.charisma.customfields.plugin

import java.util.function.Supplier

/** Initial value of AutoAttachHandlerImpl.ignoreThread: threads are not ignored. */
internal object AutoAttachHandlerImplIgnoreThreadClosure : Supplier<Boolean> {
    override fun get(): Boolean = false
}
