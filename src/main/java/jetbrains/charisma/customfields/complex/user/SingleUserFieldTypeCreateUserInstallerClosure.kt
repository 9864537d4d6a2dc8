package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.charisma.parser.XdOptionKeyInstaller
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import kotlinx.dnq.listener.addListener

class SingleUserFieldTypeCreateUserInstallerClosure(val owner: SingleUserFieldType, key: PrefixCollectionKey<in BaseFieldValue<XdUser>, *>) : XdOptionKeyInstaller<XdUser>(key) {

    /**
     * System and service users are skipped, so they never become suggestion options.
     */
    override fun addedAsync(added: XdUser) {
        if (!added.isSystem && !added.isService)
            super.addedAsync(added)
    }

    override fun getOption(entity: XdUser): String {
        return entity.login
    }

    /**
     * Only a login or full name change needs a refresh, and never for system or service users,
     * which were not added.
     */
    override fun requiresUpdate(old: XdUser, current: XdUser): Boolean {
        return if(!current.isSystem && !current.isService)
            old.login != current.login || old.fullName != current.fullName
        else false
    }

    /**
     * The value is complete only when matchingStart equals login length plus description length;
     * e.g. a 5-char login and a 10-char description need 15.
     */
    override fun createFieldValue(entity: XdUser, matchingStart: Int): BaseFieldValue<XdUser>? =
        UserFieldValue(entity, matchingStart, matchingStart == entity.login.length + Localization.userSuggestionDescription().length)

    override fun getKey(entity: XdUser): Iterable<Pair<String, Int>> =
        UserFieldValue.getUserKey(entity)

    override fun listen() {
        owner.eventsMultiplexer.addListener(XdUser, this)
    }

    override fun isTabooWord(key: String?): Boolean {
        // && binds tighter than ||, so a key is taboo if it is a non-empty user taboo name or the
        // base check rejects it.
        return key != null && !key.isEmpty() && singleUserFieldType.isUserTabooName(key) || super.isTabooWord(key)
    }

}
