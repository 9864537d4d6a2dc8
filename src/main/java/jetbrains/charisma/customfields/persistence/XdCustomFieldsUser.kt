package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The module's system user: the background jobs of the custom fields (moving values, removing fields and values,
 * setting defaults) run on its behalf. Found by its login, created on first use.
 */
object XdCustomFieldsUser {
    const val LOGIN = "customfields"
    private const val FULL_NAME = "Custom Fields"

    fun get(): XdUser = XdUser.findUser(LOGIN) ?: XdUser.new {
        login = LOGIN
        fullName = FULL_NAME
        isSystem = true
    }
}
