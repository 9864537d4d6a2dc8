// Stand-in for the host's per-user field visibility service (jetbrains.charisma.user): the module implements it
// (bean "visibleFieldsProvider"); the accessor gives the bean that Spring registered here.
package jetbrains.charisma.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.beans.factory.ObjectProvider
import org.springframework.stereotype.Component

interface VisibleFieldsProvider {
    fun isFieldVisible(user: XdUser, field: Entity): Boolean
    fun setFieldVisible(user: XdUser, field: IField, visible: Boolean)
}

@Component
class VisibleFieldsProviderHolder(providers: ObjectProvider<VisibleFieldsProvider>) {
    init {
        Companion.providers = providers
    }

    companion object {
        var providers: ObjectProvider<VisibleFieldsProvider>? = null
    }
}

val visibleFieldsProvider: VisibleFieldsProvider
    get() = VisibleFieldsProviderHolder.providers?.getIfAvailable() ?: throw IllegalStateException("No visibleFieldsProvider bean")
