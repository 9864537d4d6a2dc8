// Stand-in for the host's function form of the logged-in user accessor (jetbrains.charisma.persistent).
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

fun getXdLoggedInUser(): XdUser = xdLoggedInUser
