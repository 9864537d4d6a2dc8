// Stand-in for the host's first-start set-up of users (jetbrains.youtrack.core.persistent): the start calls
// createRootUser() inside a transaction to have the administrator "root".
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

/** The user "root" (created when missing); it may do everything. */
fun createRootUser(): XdUser = XdUser.findOrCreate(XdUser.ROOT_LOGIN, "Root")
